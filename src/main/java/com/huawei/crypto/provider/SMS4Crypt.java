/*
 * Encrypts or decrypts one SMS4 block at a time. init expands a 16-byte key into the 32 round keys
 * held in rk, and encryptBlock and decryptBlock run the same rounds, the latter with the keys in
 * reverse order. init must come before any block call; its decrypting flag is not read, so one
 * schedule serves both directions.
 */
package com.huawei.crypto.provider;

import java.security.InvalidKeyException;

/**
 * The SMS4 block cipher (GB/T 32907-2016): key schedule and 32 rounds.
 */
final class SMS4Crypt extends SymmetricCipher implements SMS4Constants {

	// the S-box, row by row
	private static final String SBOX_HEX = ""
			+ "d690e9fecce13db716b614c228fb2c05"
			+ "2b679a762abe04c3aa44132649860699"
			+ "9c4250f491ef987a33540b43edcfac62"
			+ "e4b31ca9c908e89580df94fa758f3fa6"
			+ "4707a7fcf37317ba83593c19e6854fa8"
			+ "686b81b27164da8bf8eb0f4b70569d35"
			+ "1e240e5e6358d1a225227c3b01217887"
			+ "d40046579fd327524c3602e7a0c4c89e"
			+ "eabf8ad240c738b5a3f7f2cef96115a1"
			+ "e0ae5da49b341a55ad933230f58cb1e3"
			+ "1df6e22e8266ca60c02923ab0d534e6f"
			+ "d5db3745defd8e2f03ff6a726d6c5b51"
			+ "8d1baf92bbddbc7f11d95c411f105ad8"
			+ "0ac13188a5cd7bbd2d74d012b8e5b4b0"
			+ "8969974a0c96777e65b9f109c56ec684"
			+ "18f07dec3adc4d2079ee5f3ed7cb3948";

	/**
	 * The static block fills this from SBOX_HEX, two hex characters per entry.
	 */
	private static final byte[] SBOX = new byte[256];

	private static final int[] FK = { 0xa3b1bac6, 0x56aa3350, 0x677d9197,
			0xb27022dc };

	private static final int[] CK = new int[32];

	static {
		for (int i = 0; i < 256; i++) {
			SBOX[i] = (byte) Integer.parseInt(
					SBOX_HEX.substring(2 * i, 2 * i + 2), 16);
		}
		// byte j of CK[i] is (4i + j) * 7 mod 256
		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 4; j++) {
				// For example, CK[0] is 0x00070e15 and CK[9] is 0xfc030a11, where 37 * 7 = 259
				// wraps to 3.
				CK[i] = CK[i] << 8 | ((4 * i + j) * 7 & 0xff);
			}
		}
	}

	private final int[] rk = new int[32];

	int getBlockSize() {
		return SMS4_BLOCK_SIZE;
	}

	void init(boolean decrypting, String algorithm, byte[] key)
			throws InvalidKeyException {
		if (!algorithm.equalsIgnoreCase("SMS4")) {
			throw new InvalidKeyException("Wrong algorithm: SMS4 required");
		}
		if (key == null || key.length != SMS4_BLOCK_SIZE) {
			throw new InvalidKeyException("Wrong key size");
		}
		// k holds the four starting words and the 32 that follow. Each new word depends on the
		// four before it, and words 4 to 35 become the round keys.
		int[] k = new int[36];
		for (int i = 0; i < 4; i++) {
			k[i] = getInt(key, 4 * i) ^ FK[i];
		}
		for (int i = 0; i < 32; i++) {
			int b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ CK[i]);
			k[i + 4] = rk[i] = k[i] ^ b ^ Integer.rotateLeft(b, 13)
					^ Integer.rotateLeft(b, 23);
		}
	}

	void encryptBlock(byte[] in, int inOfs, byte[] out, int outOfs) {
		crypt(in, inOfs, out, outOfs, false);
	}

	void decryptBlock(byte[] in, int inOfs, byte[] out, int outOfs) {
		crypt(in, inOfs, out, outOfs, true);
	}

	// the 32 rounds, with the round keys in reverse when decrypting
	private void crypt(byte[] in, int inOfs, byte[] out, int outOfs,
			boolean reverse) {
		// Uses the same sliding window as the key schedule: x[i + 4] comes from x[i] to x[i + 3].
		// The last four words, read in reverse order, form the output.
		int[] x = new int[36];
		for (int i = 0; i < 4; i++) {
			x[i] = getInt(in, inOfs + 4 * i);
		}
		for (int i = 0; i < 32; i++) {
			int b = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3]
					^ rk[reverse ? 31 - i : i]);
			x[i + 4] = x[i] ^ b ^ Integer.rotateLeft(b, 2)
					^ Integer.rotateLeft(b, 10) ^ Integer.rotateLeft(b, 18)
					^ Integer.rotateLeft(b, 24);
		}
		for (int i = 0; i < 4; i++) {
			int w = x[35 - i];
			for (int j = 0; j < 4; j++) {
				// Writes big-endian: the shift is 24 - 8j, so j = 0 takes the top byte.
				out[outOfs + 4 * i + j] = (byte) (w >>> 24 - 8 * j);
			}
		}
	}

	// the S-box on each byte of a
	private static int tau(int a) {
		int t = 0;
		for (int j = 24; j >= 0; j -= 8) {
			// Masking with 0xff stops the signed byte from filling the upper bits with ones.
			t = t << 8 | SBOX[a >>> j & 0xff] & 0xff;
		}
		return t;
	}

	private static int getInt(byte[] b, int ofs) {
		int w = 0;
		for (int j = 0; j < 4; j++) {
			w = w << 8 | b[ofs + j] & 0xff;
		}
		return w;
	}
}
