package com.huawei.crypto.provider;

import javax.crypto.ShortBufferException;

/**
 * Padding interface.
 */
interface Padding {

	/**
	 * add padding to a plaintext.
	 * 
	 * @param in
	 *            the plaintext.
	 * @param inOfs
	 *            the offset of the plaintext.
	 * @param padLen
	 *            the number of pad bytes to add.
	 * @exception ShortBufferException
	 *                if there is insufficient space in in for the
	 *                padding to be added
	 */
	public void padWithLen(byte[] in, int inOfs, int padLen)
			throws ShortBufferException;

	/**
	 * length of pad bytes.
	 * 
	 * @param inLen
	 *            the input length just before padding.
	 * @return the pad bytes length
	 */
	public int padLength(int inLen);

	/**
	 * check the padding and return the number of actually padding length
	 * 
	 * @param in
	 *            the plaintext.
	 * @param inOfs
	 *            the offset of the plaintext.
	 * @param inLen
	 *            the length of the padded input.
	 * @return the actual length of the padding length
	 */
	public int unpad(byte[] in, int inOfs, int inLen);

}
