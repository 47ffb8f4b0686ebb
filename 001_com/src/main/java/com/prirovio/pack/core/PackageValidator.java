/*
 * Checks a packaging request in two stages and returns a map from manifest field keys to error
 * messages, which is empty when nothing failed. The first stage writes the Apple device type into
 * the manifest and runs the shared manifest verification for the chosen platform. Only if that
 * stage reports nothing does the second stage open the iOS p12 and profile or the Android keystore
 * and add signing errors. Separate entry points check Android permissions and read domain and team
 * data from a profile.
 */
package com.prirovio.pack.core;

import com.prirovio.core.mobile.model.Distribute;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.model.Plus;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification.VerificationPlatform;
import com.prirovio.core.sign.Mobileprovision;
import com.prirovio.core.sign.SignUtils;
import com.prirovio.language.Project;

import io.dcloud.core.logging.IdeLog;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class PackageValidator {
	public static Map<String, String> validate(PackageValidateRequest request){
		Map<String, String> result;
		// The VerificationPlatform constants are shared objects whose packaging flag is changed
		// here, so the lock stops another validation from changing that flag between setPackaging
		// and verify.
		synchronized(VerificationPlatform.class){
		VerificationPlatform platform = VerificationPlatform.ALL;
		// The flag is set on ALL before the choice below. When neither platform is enabled, ALL is
		// kept with packaging turned off. A single-platform choice switches to IOS or ANDROID
		// without setting their flag here.
		platform.setPackaging(true);
		if(request.iosEnable && !request.androidEnable){
			platform = VerificationPlatform.IOS;
		}else if(!request.iosEnable && request.androidEnable){
			platform = VerificationPlatform.ANDROID;
		}else if(!request.iosEnable && !request.androidEnable){
			platform.setPackaging(false);
		}
		// Missing plus, distribute and apple objects are created so the device type can be written
		// into the request's manifest before verification.
		if(request.iosEnable){			
			Plus plus = request.manifast.getPlus();
			if(plus == null){
				plus = new Plus();
				request.manifast.setPlus(plus);
			}
			Distribute distribute = plus.getDistribute();
			if(distribute == null){
				distribute = new Distribute();
				plus.setDistribute(distribute);
			}
			AppleProfile apple = distribute.getApple();
			if(apple == null){
				apple = new AppleProfile();
				distribute.setApple(apple);
			}
			// If neither iPhone nor iPad is enabled, the existing devices value is left unchanged.
			if(request.iphoneEnable && !request.ipadEnable){
				apple.setDevices("iphone");
			}else if(!request.iphoneEnable && request.ipadEnable){
				apple.setDevices("ipad");
			}else if(request.iphoneEnable && request.ipadEnable){
				apple.setDevices("universal");
			}
		}
		Project pro = new Project(request.project);
		pro.addNature(request.projectNature);
		result = ManifastConfigurationVerification.verify(request.manifast, pro, platform);
		}
		
		// The signing checks add to the same map, so they are skipped once the manifest has
		// errors.
		if(!result.isEmpty()){
			return result;
		}
		
		if(request.iosEnable && request.iosCertEnable){
			checkAppleCert(request, result);
		}
		if(request.androidEnable && request.androidCertEnable){
			checkAndroidCert(request, result);
		}
		
		return result;
	}
	public static Map<String, String> validatePermission(PackageValidateRequest request){
		// Only Android requests are checked. The project here gets no nature, and ALL is used as
		// the platform.
		if(request.androidEnable){
			return ManifastConfigurationVerification.verifyPermission(request.manifast, new Project(request.project), VerificationPlatform.ALL);
		} 
		return new HashMap<String, String>(); 
	}
	
		
	public static Map<String, String> getProfileDominAndTeamAppnIdentifier(PackageProfile request){
		// Any exception while reading the profile yields an empty map instead of an error.
		try{
			HashMap<String,String> result = new HashMap<String,String>();
			Mobileprovision profile = SignUtils.getMobileprovision(new File(request.profile));
			result.put("domin", profile.getAssociateddomains());
			result.put("teamidentifier", profile.getTeamApplicationIdentifier());
			return result;
		} catch(Exception e) {
			return new HashMap<String, String>();
		}		
	}
		
	/**
	 * Adds iOS signing errors under manifest.plus.distribute.apple keys and returns the map it was
	 * given.
	 */
	private static Map<String, String> checkAppleCert(PackageValidateRequest request, Map<String, String> result) {
		ManifastConfiguration appConfig = request.manifast;
		
		String appid = request.iosAppID;
		String password = request.iosCertPassword;
		String profileFile = request.iosProfile;
		String certFile = request.iosCertfile;
		
		KeyStore keystore = null;
		try{
			keystore = SignUtils.getKeyStore("PKCS12", certFile, password);
		}catch(Exception e){
			// Known decryption or password messages from the keystore loader are reported as a
			// wrong password, and any other failure as an invalid p12 file.
			if(e.getMessage().startsWith("failed to decrypt safe contents entry")||
					e.getMessage().startsWith("Sequence tag error")||
					e.getMessage().contains("keystore password was incorrect")){
				result.put("manifest.plus.distribute.apple.password", "私钥密码不正确");
			}else{
				result.put("manifest.plus.distribute.apple.p12", "私钥证书不是有效的p12文件");
			}
			e.printStackTrace();
		}
		
		Mobileprovision profile = SignUtils.getMobileprovision(new File(profileFile));
		if(profile == null){
			result.put("manifest.plus.distribute.apple.mobileprovision", "profile文件不是有效的mobileprovision文件");
		}else if(	(!profile.getApplicationIdentifier().contains("*") && !appid.equals(profile.getApplicationIdentifier())) || 
					((profile.getApplicationIdentifier().contains("*") && !appid.matches(profile.getApplicationIdentifier().replace(".", "\\.").replace("*", ".*"))))){
			result.put("manifest.plus.distribute.apple.appid", "AppID与profile文件不匹配, profile文件中AppID为 " + profile.getApplicationIdentifier());
		}else if(!profile.isSupportApsEnvironment() && appConfig.getPermissions() != null && appConfig.getPermissions().getPush() != null){
			result.put("manifest.plus.distribute.apple.mobileprovision", "profile文件不支持推通知功能，但manifest.json中选择了Push(消息推送)模块，请重新生成profile文件或去除Push模块");
		}
		
		// The certificate comparison needs both files, so a failure to load either one ends the
		// checks here.
		if(keystore == null || profile == null){
			return result;
		}
		
		try{
			Certificate[] profile_certs = profile.getCertificates();
			Enumeration<String> keyaliases = keystore.aliases();
			// Each keystore certificate is compared with every profile certificate. The first
			// match decides the result and adds an error only if that certificate is expired or
			// not yet valid.
			while(keyaliases.hasMoreElements()){
				Certificate keystroe_cert = keystore.getCertificate(keyaliases.nextElement());
				for(Certificate cert: profile_certs){
					if(cert.equals(keystroe_cert)){
						if(cert instanceof X509Certificate){
							try{
								((X509Certificate)cert).checkValidity();
							}catch(CertificateExpiredException e){
								result.put("manifest.plus.distribute.apple.p12", "证书文件已过期，请重新生成证书");
							}catch(CertificateNotYetValidException e){
								result.put("manifest.plus.distribute.apple.p12", "证书文件尚未生效");
							}
						}
						return result;
					}
				}				
			}
			// Reached only when no keystore certificate appears in the profile, so both fields are
			// marked.
			result.put("manifest.plus.distribute.apple.p12", "profile文件与私钥证书文件不匹配");
			result.put("manifest.plus.distribute.apple.mobileprovision", "profile文件与私钥证书文件不匹配");
		}catch(KeyStoreException e){
		}
		return result;
	}
	/**
	 * Adds Android signing errors under manifest.plus.distribute.google keys. The file is loaded
	 * as JKS first and, when that reports an invalid format, as PKCS12.
	 */
	private static Map<String, String> checkAndroidCert(PackageValidateRequest request, Map<String, String> result) {
		String alias = request.androidCertAlias;
		String password = request.androidCertPassword;
		String certFile = request.androidCertfile;
		
		KeyStore keystore = null;
		try{
			keystore = SignUtils.getKeyStore("JKS", certFile, password);
		}catch(Exception e){
			if(e.getMessage().startsWith("Keystore was tampered with, or password was incorrect")){
				result.put("manifest.plus.distribute.google.password", "私钥密码不正确 ");
			}else if(e instanceof IOException && "Invalid keystore format".equalsIgnoreCase(e.getMessage()) ){
				try{
					keystore = SignUtils.getKeyStore("PKCS12", certFile, password);
				}catch(Exception e1){
					if(e1.getMessage().startsWith("failed to decrypt safe contents entry")||
							e1.getMessage().startsWith("Sequence tag error")||
							e1.getMessage().contains("keystore password was incorrect")){
						result.put("manifest.plus.distribute.google.password", "私钥密码不正确");
					}else{
						result.put("manifest.plus.distribute.google.keystore", "证书文件不是有效的keystore文件");
					}
					IdeLog.logError(e1);
				}
			}else{
				result.put("manifest.plus.distribute.google.keystore", "证书文件不是有效的keystore文件");
				IdeLog.logError(e);
			}
		}
		
		if(keystore == null){
			return result;
		}
		
		try{
			if(!keystore.containsAlias(alias)){
				result.put("manifest.plus.distribute.google.aliasname", "证书别名不正确");
			}else{
				// The returned key is not used. The call tests the password, since a wrong one
				// throws UnrecoverableKeyException, which is reported below.
				keystore.getKey(alias, password.toCharArray());
				Certificate cert = keystore.getCertificate(alias);
				if(cert instanceof X509Certificate){
					try{
						((X509Certificate)cert).checkValidity();
					}catch(CertificateExpiredException e){
						result.put("manifest.plus.distribute.google.keystore", "证书文件已过期，请重新生成证书");
					}catch(CertificateNotYetValidException e){
						result.put("manifest.plus.distribute.google.keystore", "证书文件尚未生效");
					}
				}
			}
		}catch(KeyStoreException e){
		}catch(UnrecoverableKeyException e){
			result.put("manifest.plus.distribute.google.password", "证书密码不正确");
		} catch (NoSuchAlgorithmException e) {
		}
		
		return result;
	}
}
