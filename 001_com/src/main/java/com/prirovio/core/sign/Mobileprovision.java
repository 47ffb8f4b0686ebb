package com.prirovio.core.sign;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * A provisioning profile: a signed container around an XML property list, of which the
 * entitlements and developer certificates are read.
 */
public class Mobileprovision {
	private NSDictionary entitlements;
	private String teamApplicationIdentifier;
	private Certificate[] certificates;

	/**
	 * Reads the property list between "<?xml" and "</plist>" of the file; throws when the file
	 * holds none or it lacks the entitlements or certificates.
	 */
	public Mobileprovision(File file) throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		int start = text.indexOf("<?xml");
		int end = text.indexOf("</plist>", start) + "</plist>".length();
		NSDictionary plist = (NSDictionary) PropertyListParser.parse(text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		entitlements = (NSDictionary) plist.objectForKey("Entitlements");
		teamApplicationIdentifier = entitlements.objectForKey("application-identifier").toJavaObject().toString();
		NSObject[] data = ((NSArray) plist.objectForKey("DeveloperCertificates")).getArray();
		certificates = new Certificate[data.length];
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < data.length; i++) {
			certificates[i] = factory.generateCertificate(new ByteArrayInputStream(((NSData) data[i]).bytes()));
		}
	}

	/**
	 * The application-identifier entitlement, e.g. "TEAM.com.example.app".
	 */
	public String getTeamApplicationIdentifier() {
		return teamApplicationIdentifier;
	}

	/**
	 * The bundle identifier, the application identifier without its team prefix; may hold "*".
	 */
	public String getApplicationIdentifier() {
		return teamApplicationIdentifier.substring(teamApplicationIdentifier.indexOf('.') + 1);
	}

	public boolean isSupportApsEnvironment() {
		return entitlements.containsKey("aps-environment");
	}

	/**
	 * The associated-domains entitlement, its entries joined by ","; null when absent.
	 */
	public String getAssociateddomains() {
		NSObject value = entitlements.objectForKey("com.apple.developer.associated-domains");
		if (value instanceof NSArray) {
			StringBuilder sb = new StringBuilder();
			for (NSObject domain : ((NSArray) value).getArray()) {
				sb.append(sb.length() == 0 ? "" : ",").append(domain.toJavaObject());
			}
			return sb.toString();
		}
		return value == null ? null : value.toJavaObject().toString();
	}

	public Certificate[] getCertificates() {
		return certificates;
	}
}
