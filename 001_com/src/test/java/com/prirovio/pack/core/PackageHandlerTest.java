/*
 * Checks the replies of PackageHandler.handleRequest for package/validate,
 * package/validatePermission and package/appleprofile. Each reply is {"result":{...}} with one
 * entry per problem, keyed by the manifest JSON path, or an empty object when nothing is wrong.
 * The setup runs keytool once to make a PKCS12 key pair, then writes two profiles that embed its
 * certificate. pushProfile differs only by an aps-environment entitlement. Replies are compared as
 * exact strings, except appleprofile, which is parsed first so key order does not matter.
 */
package com.prirovio.pack.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;

import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The package/validate, validatePermission and appleprofile routes as RPCHandler hands them to
 * PackageHandler, with a self-made PKCS12 certificate and provisioning profile.
 */
public class PackageHandlerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File p12;
	private static File profile;
	private static File pushProfile;

	@BeforeClass
	public static void makeCertificateAndProfiles() throws Exception {
		p12 = new File(tmp.getRoot(), "dev.p12");
		// keytool is taken from the running JDK, so no other installation is needed; the store
		// holds the single alias dev.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "dev", "-keyalg", "RSA",
				"-dname", "CN=Dev", "-validity", "30", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret", "-keypass", "secret")
				.redirectErrorStream(true).start();
		// Output is drained before waitFor so a full pipe cannot block keytool; errors are merged
		// into the same stream.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12)) {
			store.load(in, "secret".toCharArray());
		}
		// The certificate's DER bytes, in Base64, go into DeveloperCertificates, so each profile
		// matches the certificate in the p12.
		String cert = Base64.getEncoder().encodeToString(store.getCertificate("dev").getEncoded());
		profile = profile("profile.mobileprovision", cert, "");
		pushProfile = profile("push.mobileprovision", cert, "<key>aps-environment</key><string>production</string>");
	}

	/** A CMS-like wrapper around the plist part that the reader looks for. */
	private static File profile(String name, String cert, String extra) throws Exception {
		// The wildcard identifier TEAM1.com.example.* accepts com.example.app and rejects
		// org.other.app. The two associated domains come back joined by a comma in the
		// appleprofile reply.
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>DeveloperCertificates</key><array><data>" + cert + "</data></array>"
				+ "<key>Entitlements</key><dict><key>application-identifier</key><string>TEAM1.com.example.*</string>"
				+ "<key>com.apple.developer.associated-domains</key><array><string>applinks:a.example.com</string><string>applinks:b.example.com</string></array>"
				+ extra + "</dict></dict></plist>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are placed before and after the plist, so the reader has to find the plist inside
		// the file rather than parse the whole file.
		out.write(new byte[] { 0x30, (byte) 0x80, 0x06, 0x09 });
		out.write(plist.getBytes(StandardCharsets.UTF_8));
		out.write(new byte[] { 0, 0, (byte) 0xa0 });
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	private static String validate(String manifest, String password, File profile, String appid) {
		String json = "{\"project\":\"" + tmp.getRoot().getPath() + "\",\"projectNature\":\"App\",\"iosEnable\":true,\"iphoneEnable\":true,\"iosCertEnable\":true,"
				+ "\"iosAppID\":\"" + appid + "\",\"iosCertfile\":\"" + p12.getPath() + "\",\"iosCertPassword\":\"" + password + "\",\"iosProfile\":\"" + profile.getPath() + "\","
				+ "\"manifast\":" + manifest + "}";
		// A new handler for each call, so no state carries over between validations.
		return new PackageHandler().handleRequest("package/validate", json);
	}

	/**
	 * runmode normal is one of the allowed values and the manifest names no modules.
	 */
	private static final String GOOD = "{\"id\":\"H5A\",\"name\":\"A\",\"plus\":{\"runmode\":\"normal\"}}";
	/**
	 * Asks for the Push module, which only pushProfile supports.
	 */
	private static final String PUSH = "{\"id\":\"H5A\",\"name\":\"A\",\"permissions\":{\"Push\":{}}}";

	@Test
	public void validateGoodManifestAndCertificate() {
		assertEquals("{\"result\":{}}", validate(GOOD, "secret", profile, "com.example.app"));
	}

	@Test
	public void validateReportsKeyedErrors() {
		// A wrong store password is reported under the apple password key alone.
		assertEquals("{\"result\":{\"manifest.plus.distribute.apple.password\":\"私钥密码不正确\"}}", validate(GOOD, "wrong", profile, "com.example.app"));
		assertEquals("{\"result\":{\"manifest.name\":\"应用名称不能为空\"}}", validate("{\"id\":\"H5A\"}", "secret", profile, "com.example.app"));
		// fast is not in the allowed set [normal, liberate], and the message lists that set.
		assertEquals("{\"result\":{\"manifest.plus.runmode\":\"取值 fast 不正确, 可选值为 [normal, liberate]\"}}",
				validate("{\"id\":\"H5A\",\"name\":\"A\",\"plus\":{\"runmode\":\"fast\"}}", "secret", profile, "com.example.app"));
		assertEquals("{\"result\":{\"manifest.plus.distribute.apple.appid\":\"AppID与profile文件不匹配, profile文件中AppID为 com.example.*\"}}",
				validate(GOOD, "secret", profile, "org.other.app"));
		// The plain profile has no aps-environment entitlement, so Push is refused; the same
		// manifest passes with pushProfile on the next line.
		assertEquals("{\"result\":{\"manifest.plus.distribute.apple.mobileprovision\":\"profile文件不支持推通知功能，但manifest.json中选择了Push(消息推送)模块，请重新生成profile文件或去除Push模块\"}}",
				validate(PUSH, "secret", profile, "com.example.app"));
		assertEquals("{\"result\":{}}", validate(PUSH, "secret", pushProfile, "com.example.app"));
		// The p12 has no plist inside it, so it is rejected as a provisioning profile.
		assertEquals("{\"result\":{\"manifest.plus.distribute.apple.mobileprovision\":\"profile文件不是有效的mobileprovision文件\"}}", validate(GOOD, "secret", p12, "com.example.app"));
		// The alias "other" does not exist in a store whose only alias is dev.
		String android = "{\"project\":\"p\",\"androidEnable\":true,\"androidCertEnable\":true,\"androidCertfile\":\"" + p12.getPath()
				+ "\",\"androidCertPassword\":\"secret\",\"androidCertAlias\":\"other\",\"manifast\":" + GOOD + "}";
		assertEquals("{\"result\":{\"manifest.plus.distribute.google.aliasname\":\"证书别名不正确\"}}", new PackageHandler().handleRequest("package/validate", android));
	}

	@Test
	public void validatePermissionChecksAndroidEntries() {
		// The first entry is a full uses-permission tag and passes; the bare "CAMERA" is the one
		// reported.
		String manifest = "{\"plus\":{\"distribute\":{\"google\":{\"permissions\":[\"<uses-permission android:name=\\\"android.permission.CAMERA\\\"/>\",\"CAMERA\"]}}}}";
		PackageHandler handler = new PackageHandler();
		assertEquals("{\"result\":{\"manifest.plus.distribute.google.permissions\":\"Android权限配置格式不正确: CAMERA\"}}",
				handler.handleRequest("package/validatePermission", "{\"project\":\"p\",\"androidEnable\":true,\"manifast\":" + manifest + "}"));
		// Without androidEnable, the same permissions are not checked and the result is empty.
		assertEquals("{\"result\":{}}", handler.handleRequest("package/validatePermission", "{\"project\":\"p\",\"manifast\":" + manifest + "}"));
	}

	@Test
	public void appleprofileGivesDomainsAndTeamIdentifier() {
		PackageHandler handler = new PackageHandler();
		assertEquals(JsonParser.parseString("{\"result\":{\"teamidentifier\":\"TEAM1.com.example.*\",\"domin\":\"applinks:a.example.com,applinks:b.example.com\"}}"),
				JsonParser.parseString(handler.handleRequest("package/appleprofile", "{\"profile\":\"" + profile.getPath() + "\"}")));
		// A file without a profile plist gives an empty result here, not an error entry.
		assertEquals("{\"result\":{}}", handler.handleRequest("package/appleprofile", "{\"profile\":\"" + p12.getPath() + "\"}"));
	}

	@Test
	public void validateKeysParseErrorByJsonPath() {
		// plus is a number where an object is expected; the error key is "manifest." plus the JSON
		// path of the field. Only the key is compared, since the message comes from the parser.
		String reply = new PackageHandler().handleRequest("package/validate", "{\"project\":\"p\",\"manifast\":{\"plus\":5}}");
		assertEquals(Collections.singleton("manifest.manifast.plus"), JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result").keySet());
	}
}
