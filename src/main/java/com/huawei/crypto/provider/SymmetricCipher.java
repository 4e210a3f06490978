package com.huawei.crypto.provider;

import java.security.InvalidKeyException;

/**
 * Single-block primitive behind the cipher modes. encryptBlock and decryptBlock each take one
 * block of getBlockSize() bytes at the given offsets. The decrypting flag passed to init records
 * which direction the key is prepared for.
 */
abstract class SymmetricCipher {

	/**
	 * get block size
	 */
	abstract int getBlockSize();

	/**
	 * initialization
	 * 
	 * @param decrypting
	 *            true if used for decrypting false if used for encrypting
	 * @param algorithm
	 *            the algorithm name
	 * @param key
	 *            key to be used for encrypting
	 * @exception InvalidKeyException
	 *                key cannot be processed
	 */
	abstract void init(boolean decrypting, String algorithm, byte[] key)
			throws InvalidKeyException;

	/**
	 * encryption, enc the input with the encryption key to produce the output
	 * 
	 * @param in
	 *            the block to be encrypted
	 * @param inOfs
	 *            the offset of input block
	 * @param out
	 *            the block for output
	 * @param outOfs
	 *            the offset of output block
	 */
	abstract void encryptBlock(byte[] in, int inOfs, byte[] out, int outOfs);

	/**
	 * decryption, decrypts the input with the key to produce the output
	 * 
	 * @param in
	 *            the block to be decrypted
	 * @param inOfs
	 *            the offset of input block
	 * @param out
	 *            the block for output
	 * @param outOfs
	 *            the offset of output block
	 */
	abstract void decryptBlock(byte[] in, int inOfs, byte[] out, int outOfs);

}
