/*
 * Holds the IV for a block cipher's algorithm parameters. It takes the IV either as an
 * IvParameterSpec of exactly blockSize bytes or as a two-byte header followed by the IV, and hands
 * it back in either form. One of the init methods must run first, since getParameterSpec,
 * getEncoded and toString all read iv.
 */
package com.huawei.crypto.provider;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

/**
 * The IV of a block cipher's parameters, encoded as an ASN.1 DER OCTET STRING.
 */
final class BlockCipherParamsCore {

	private final int blockSize;
	private byte[] iv;

	BlockCipherParamsCore(int blockSize) {
		this.blockSize = blockSize;
	}

	/**
	 * Keeps the array that getIV returns. Any other spec type is refused, and so is any length but
	 * blockSize, e.g. an 8-byte IV when blockSize is 16.
	 */
	void init(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		if (!(paramSpec instanceof IvParameterSpec)) {
			throw new InvalidParameterSpecException(
					"Inappropriate parameter specification");
		}
		byte[] tmpIv = ((IvParameterSpec) paramSpec).getIV();
		if (tmpIv.length != blockSize) {
			throw new InvalidParameterSpecException("IV not " + blockSize
					+ " bytes long");
		}
		iv = tmpIv;
	}

	void init(byte[] encoded) throws IOException {
		// 0x04 (OCTET STRING), the length, then the IV
		if (encoded.length != blockSize + 2 || encoded[0] != 0x04
				|| encoded[1] != blockSize) {
			throw new IOException("IV not a DER octet string of " + blockSize
					+ " bytes");
		}
		// Bytes 0 and 1 are the header and the IV is the rest: with blockSize 16, a valid input is
		// 18 bytes and yields a 16-byte IV.
		iv = Arrays.copyOfRange(encoded, 2, encoded.length);
	}

	/**
	 * The decoding method is not consulted, so both overloads accept only the same fixed layout.
	 */
	void init(byte[] encoded, String decodingMethod) throws IOException {
		init(encoded);
	}

	AlgorithmParameterSpec getParameterSpec(Class paramSpec)
			throws InvalidParameterSpecException {
		if (!paramSpec.isAssignableFrom(IvParameterSpec.class)) {
			throw new InvalidParameterSpecException(
					"Inappropriate parameter specification");
		}
		return new IvParameterSpec(iv);
	}

	/**
	 * Writes the layout that init(byte[]) reads: for a 16-byte IV that is 0x04, 0x10 and then the
	 * IV, 18 bytes in all.
	 */
	byte[] getEncoded() {
		byte[] encoded = new byte[iv.length + 2];
		encoded[0] = 0x04;
		encoded[1] = (byte) iv.length;
		System.arraycopy(iv, 0, encoded, 2, iv.length);
		return encoded;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("\n    iv:\n[");
		for (byte b : iv) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.append("]\n").toString();
	}
}
