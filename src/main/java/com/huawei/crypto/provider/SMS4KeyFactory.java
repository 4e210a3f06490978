package com.huawei.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

/**
 * This class implements the SMS4 key factory of the HWJCE.
 */
public class SMS4KeyFactory extends SecretKeyFactorySpi {

	/**
	 * Empty constructor
	 */
	public SMS4KeyFactory() {
	}

	/**
	 * Generates a <code>SecretKey</code> object from the provided key
	 * specification (key material).
	 * 
	 * @param keySpec
	 *            the specification (key material) of the secret key
	 * @return the secret key
	 * @throws InvalidKeySpecException
	 *             if the given key specification is inappropriate for this
	 *             secret-key factory to produce a secret key.
	 */
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {

		SMS4Key key = null;

		// Only SMS4KeySpec is accepted. Any other spec type, including null, is rejected.
		if (keySpec instanceof SMS4KeySpec) {
			SMS4KeySpec spec = (SMS4KeySpec) keySpec;

			try {
				key = new SMS4Key(spec.getKey());
			} catch (InvalidKeyException e) {
			}

		} else {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}
		return key;
	}

	/**
	 * Returns a specification (key material) of the given key object. keySpec
	 * identifies the specification class in which the key material should be
	 * returned. It could, for example, be DESKeySpec.class, to indicate that
	 * the key material should be returned in an instance of the DESKeySpec
	 * class.
	 * 
	 * @param key
	 *            the key.
	 * @param keySpec
	 *            the specification class in which the key material should be
	 *            returned.
	 * @exception InvalidKeySpecException
	 *                if the requested key specification is inappropriate for
	 *                the given key (e.g., the algorithms associated with key
	 *                and keySpec do not match, or key references a key on a
	 *                cryptographic hardware device whereas keySpec is the
	 *                specification class for software-based keys), or the key
	 *                cannot be dealt with (e.g., the given key has an unknown
	 *                format).
	 */
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
			throws InvalidKeySpecException {
		// The algorithm and format are compared case-insensitively, so keys from other providers
		// that report "sms4"/"raw" also qualify.
		if (!(key instanceof SecretKey)
				|| !key.getAlgorithm().equalsIgnoreCase("SMS4")
				|| !key.getFormat().equalsIgnoreCase("RAW")) {
			throw new InvalidKeySpecException(
					"Inappropriate key format/algorithm");
		}

		// Accepts SMS4KeySpec or a subclass of it as the requested class. A null class falls
		// through to the rejection below.
		if (keySpec != null && SMS4KeySpec.class.isAssignableFrom(keySpec)) {
			try {
				// The spec constructor reports a bad length as InvalidKeyException, which is
				// rethrown as the exception type this method declares.
				return new SMS4KeySpec(key.getEncoded());
			} catch (InvalidKeyException e) {
				throw new InvalidKeySpecException("Secret key has wrong size");
			}
		} else {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}
	}

	/**
	 * Translates a SecretKey object, whose provider may be unknown or
	 * potentially untrusted, into a corresponding SecretKey object.
	 * 
	 * @param key
	 *            the key whose provider is unknown or untrusted.
	 * @return the translated key.
	 * @exception InvalidKeyException
	 *                if the given key cannot be processed (e.g., it does not
	 *                have an encoding)
	 */
	protected SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
		if (key == null || !key.getAlgorithm().equalsIgnoreCase("SMS4")
				|| !key.getFormat().equalsIgnoreCase("RAW")) {
			throw new InvalidKeyException(
					"Inappropriate key format/algorithm");
		}
		// Keys of this provider's own type are returned as the same object, not copied.
		if (key instanceof SMS4Key) {
			return key;
		} else {
			try {
				// Foreign keys make a round trip, key to spec to new SMS4Key, so the result holds
				// its own copy of the 16 raw bytes.
				SMS4KeySpec spec = (SMS4KeySpec) engineGetKeySpec(key,
						SMS4KeySpec.class);
				return engineGenerateSecret(spec);
			} catch (InvalidKeySpecException e) {
				// Spec failures are mapped to InvalidKeyException, the only checked exception this
				// method declares.
				throw new InvalidKeyException("Cannot translate key");
			}
		}
	}
}
