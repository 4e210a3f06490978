package com.huawei.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * This class specifies an SMS4 key.
 */
public class SMS4KeySpec implements KeySpec {

	private byte[] key;

	/**
	 * Uses the first 16 bytes of key as the key material.
	 * 
	 * @param key
	 *            the buffer with the key material.
	 * @exception InvalidKeyException
	 *                if key is null or shorter than 16 bytes.
	 */
	public SMS4KeySpec(byte[] key) throws InvalidKeyException {
		// The material passes through SMS4Key, so its checks apply, and the stored array is what
		// SMS4Key encodes.
		this.key = new SMS4Key(key).getEncoded();
	}

	/**
	 * Returns a copy of the key material.
	 */
	public byte[] getKey() {
		return key.clone();
	}
}
