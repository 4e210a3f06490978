/*
 * Holds a 16-byte SMS4 key in RAW form, copying bytes in at construction and out on each
 * getEncoded call, so callers never share the stored array.
 */
package com.huawei.crypto.provider;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * The SMS4 key.
 */
public class SMS4Key implements SecretKey {

	private byte[] key;

	SMS4Key(byte[] keyValue) throws InvalidKeyException {
		this(keyValue, 0);
	}

	SMS4Key(byte[] keyValue, int offset) throws InvalidKeyException {
		// Arrays longer than offset plus 16 are accepted, and the extra bytes are ignored.
		if (keyValue == null || keyValue.length - offset < 16) {
			throw new InvalidKeyException("Wrong key size");
		}
		key = new byte[16];
		System.arraycopy(keyValue, offset, key, 0, 16);
	}

	/**
	 * Returns SMS4.
	 */
	public String getAlgorithm() {
		return "SMS4";
	}

	/**
	 * Returns RAW.
	 */
	public String getFormat() {
		return "RAW";
	}

	/**
	 * Returns the raw bytes of the key.
	 */
	public byte[] getEncoded() {
		return key.clone();
	}
}
