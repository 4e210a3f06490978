/*
 * Adds and checks PKCS#7 padding for one fixed block size. padLength sizes the padding, padWithLen
 * writes it, and unpad reports how many trailing bytes to drop.
 */
package com.huawei.crypto.provider;

import java.util.Arrays;

import javax.crypto.ShortBufferException;

/**
 * PKCS#7 padding: n bytes of value n, n from 1 to the block size.
 */
final class PKCS7Padding implements Padding {

	private final int blockSize;

	PKCS7Padding(int blockSize) {
		this.blockSize = blockSize;
	}

	public void padWithLen(byte[] in, int inOfs, int padLen)
			throws ShortBufferException {
		if (in.length - inOfs < padLen) {
			throw new ShortBufferException("Buffer too small to hold padding");
		}
		Arrays.fill(in, inOfs, inOfs + padLen, (byte) padLen);
	}

	/**
	 * The result is never zero: with block size 16, 3 bytes give 13 and 16 bytes give a whole
	 * extra block of 16.
	 */
	public int padLength(int inLen) {
		return blockSize - inLen % blockSize;
	}

	/**
	 * Takes the count from the last byte. It returns -1 rather than throwing when that count is
	 * zero, too large or not repeated, so the caller picks the exception.
	 */
	public int unpad(byte[] in, int inOfs, int inLen) {
		int padLen = in[inOfs + inLen - 1] & 0xff;
		if (padLen == 0 || padLen > blockSize || padLen > inLen) {
			return -1;
		}
		for (int i = inOfs + inLen - padLen; i < inOfs + inLen; i++) {
			if (in[i] != (byte) padLen) {
				return -1;
			}
		}
		return padLen;
	}
}
