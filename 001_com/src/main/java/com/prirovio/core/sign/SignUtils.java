package com.prirovio.core.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Opens signing material: key stores and provisioning profiles.
 */
public class SignUtils {

	/**
	 * Loads the key store of the given type ("JKS", "PKCS12"); the JDK's exceptions pass unchanged,
	 * so their messages tell a wrong password from a wrong format.
	 */
	public static KeyStore getKeyStore(String type, String file, String password) throws Exception {
		KeyStore keystore = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(file)) {
			keystore.load(in, password == null ? null : password.toCharArray());
		}
		return keystore;
	}

	/**
	 * The profile in the file, or null when it can't be read as one.
	 */
	public static Mobileprovision getMobileprovision(File file) {
		try {
			return new Mobileprovision(file);
		} catch (Exception e) {
			return null;
		}
	}
}
