/*
 * Registers a JCA provider named "HWJCE" that maps SMS4 cipher, key generator, secret key factory
 * and algorithm parameters service names to classes in this package, and shares one SecureRandom
 * that other classes use when no randomness source is given.
 */
package com.huawei.crypto.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.SecureRandom;

/**
 * This class provides the HWJCE provider for the SMS4 algorithm.
 * 
 * @see java.security.Provider
 */
public class HWJCE extends Provider {

	private static final String info = "HWJCE Provider (implements SMS4)";
	static final boolean debug = false;

	/**
	 * Source of randomness.
	 */
	static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Constructs the Provider.
	 */
	public HWJCE() {
		super("HWJCE", 1.0, info);
		// The put calls run under doPrivileged, so filling in the provider entries is checked
		// against this class's permissions rather than those of the code constructing the
		// provider.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				put("Cipher.SMS4", "com.huawei.crypto.provider.SMS4Cipher");
				put("Cipher.SMS4 SupportedModes",
						"ECB|CTR");
				put("Cipher.SMS4 SupportedPaddings",
						"NOPADDING|PKCS7PADDING");
				put("Cipher.SMS4 SupportedKeyFormats", "RAW");

				put("KeyGenerator.SMS4",
						"com.huawei.crypto.provider.SMS4KeyGenerator");

				put("SecretKeyFactory.SMS4",
						"com.huawei.crypto.provider.SMS4KeyFactory");
				put("AlgorithmParameters.SMS4",
						"com.huawei.crypto.provider.SMS4Parameters");
				return null;
			}
		});
	}

	/**
	 * Always reports the provider as intact.
	 */
	public static final synchronized boolean selfIntegrityChecking() {
		return true;
	}
}
