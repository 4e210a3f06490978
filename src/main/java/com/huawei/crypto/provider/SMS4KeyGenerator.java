package com.huawei.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

/**
 * This class generates SMS4 keys.
 */
public class SMS4KeyGenerator extends KeyGeneratorSpi {

	/**
	 * Stays null until an engineInit call supplies a source. engineGenerateKey substitutes the
	 * shared provider source.
	 */
	private SecureRandom random = null;

	public SMS4KeyGenerator() {
	}// constructor

	/**
	 * Initializes this key generator with the specified source of randomness.
	 * 
	 * @param random
	 *            source of randomness.
	 */
	protected void engineInit(SecureRandom random) {
		this.random = random;
	}// engineInit(SR)

	/**
	 * Initializes this key generator with the specified parameter set and a
	 * user-provided source of randomness.
	 * 
	 * @param params
	 *            key generation parameters
	 * @param random
	 *            source of randomness
	 */
	protected void engineInit(AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidAlgorithmParameterException {
		// Any parameter spec, including null, is rejected, because SMS4 key generation takes no
		// parameters.
		throw new InvalidAlgorithmParameterException("SMS4 key generation "
				+ "does not take any parameters");
	}// engineInit(APS,SR)

	/**
	 * Initializes the key generator for a certain keysize, using the given
	 * source of randomness.
	 * 
	 * @param keysize
	 *            the keysize in bits; only 128 is accepted.
	 * @param random
	 *            the source of randomness for this generator
	 */
	protected void engineInit(int keysize, SecureRandom random) {
		// 128 bits is 16 bytes, the only size SMS4Key accepts.
		if (keysize != 128) {
			throw new InvalidParameterException("Wrong keysize: must be "
					+ "equals to 128");
		}
		engineInit(random);
	}// engineInit(int, SR)

	/**
	 * Generates a secret key object.
	 */
	protected javax.crypto.SecretKey engineGenerateKey() {
		javax.crypto.SecretKey skey = null;

		// Also covers an engineInit call with a null source. The shared HWJCE.RANDOM is then kept
		// for later keys as well.
		if (random == null) {
			random = HWJCE.RANDOM;
		}

		// 16 bytes exactly matches SMS4Key's size check, so the constructor below cannot reject
		// this array.
		byte[] raw = new byte[16];
		random.nextBytes(raw);

		try {
			skey = new SMS4Key(raw);
		} catch (InvalidKeyException ike) {
		}

		return skey;
	}// engineGenerateKey
}
