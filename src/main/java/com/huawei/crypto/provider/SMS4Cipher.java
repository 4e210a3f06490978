/*
 * Implements the cipher engine for SMS4. engineSetMode and engineSetPadding fix the mode and
 * padding, engineInit expands the key through SMS4Crypt and sets up the IV, and update and doFinal
 * send their input through process. Input that does not fill a block waits in buffer between
 * calls, and in CTR the counter advances block by block from the IV. reset restores both on init
 * and at the end of doFinal. An update returns only whole blocks, while doFinal adds or strips
 * PKCS#7 padding through the Padding object.
 */
package com.huawei.crypto.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class implements the SMS4 cipher of the HWJCE, in ECB and CTR mode,
 * with NoPadding or PKCS7Padding.
 */
public class SMS4Cipher extends CipherSpi implements SMS4Constants {

	private final SMS4Crypt crypt = new SMS4Crypt();

	/**
	 * This default makes a bare "SMS4" transformation mean ECB with PKCS7Padding, and null stands
	 * for NoPadding.
	 */
	private Padding padding = new PKCS7Padding(SMS4_BLOCK_SIZE);

	/**
	 * engineInit reads this flag, so the mode must be set before init.
	 */
	private boolean ctr;

	private boolean decrypting;

	// the first counter block in CTR, null in ECB
	private byte[] iv;

	/**
	 * Holds the next counter block in CTR: a copy of iv that process advances once per block and
	 * reset restores.
	 */
	private byte[] counter;

	// input not yet processed
	private final byte[] buffer = new byte[SMS4_BLOCK_SIZE];

	/**
	 * Counts the valid bytes in buffer, at most 16: fewer than a block, or exactly one block when
	 * decrypting with padding.
	 */
	private int buffered;

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		ctr = mode.equalsIgnoreCase("CTR");
		if (!ctr && !mode.equalsIgnoreCase("ECB")) {
			throw new NoSuchAlgorithmException("Cipher mode: " + mode
					+ " not found");
		}
	}

	protected void engineSetPadding(String padding)
			throws NoSuchPaddingException {
		if (padding.equalsIgnoreCase("NoPadding")) {
			this.padding = null;
		} else if (!padding.equalsIgnoreCase("PKCS7Padding")) {
			throw new NoSuchPaddingException("Padding: " + padding
					+ " not implemented");
		}
	}

	protected int engineGetBlockSize() {
		return SMS4_BLOCK_SIZE;
	}

	/**
	 * Only encrypting with padding adds bytes, e.g. 3 buffered bytes and no new input give 16.
	 * When decrypting with padding this is an upper bound, because the padding is stripped later.
	 */
	protected int engineGetOutputSize(int inputLen) {
		int total = buffered + inputLen;
		return padding != null && !decrypting ? total
				+ padding.padLength(total) : total;
	}

	protected byte[] engineGetIV() {
		return iv == null ? null : iv.clone();
	}

	/**
	 * Returns null in ECB, which carries no IV. In CTR the IV goes into a fresh parameters object
	 * from this provider.
	 */
	protected AlgorithmParameters engineGetParameters() {
		if (iv == null) {
			return null;
		}
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance(
					"SMS4", new HWJCE());
			params.init(new IvParameterSpec(iv));
			return params;
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e);
		}
	}

	/**
	 * Without parameters a CTR decryption fails with "Parameters missing", which comes out here as
	 * an InvalidKeyException.
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		try {
			engineInit(opmode, key, params == null ? null : params
					.getParameterSpec(IvParameterSpec.class), random);
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(
					"Wrong parameter type: IV expected");
		}
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Any mode other than DECRYPT_MODE is treated as encryption.
		decrypting = opmode == Cipher.DECRYPT_MODE;
		crypt.init(decrypting, key.getAlgorithm(), key.getEncoded());
		iv = null;
		if (params != null) {
			if (!ctr || !(params instanceof IvParameterSpec)
					|| ((IvParameterSpec) params).getIV().length != SMS4_BLOCK_SIZE) {
				throw new InvalidAlgorithmParameterException(
						"Wrong parameters: only CTR takes an IV, of 16 bytes");
			}
			iv = ((IvParameterSpec) params).getIV();
		} else if (ctr && decrypting) {
			throw new InvalidAlgorithmParameterException("Parameters missing");
		} else if (ctr) {
			// Encrypting in CTR without an IV draws a random one, which the caller must fetch
			// through getIV or getParameters in order to decrypt.
			iv = new byte[SMS4_BLOCK_SIZE];
			(random == null ? HWJCE.RANDOM : random).nextBytes(iv);
		}
		// Clears leftover input and restarts the counter from the new IV.
		reset();
	}

	/**
	 * Processes the whole blocks that updateLength allows and keeps the rest in buffer. For
	 * example, with nothing buffered, 20 input bytes give 16 bytes out and leave 4 buffered. In
	 * CTR only whole blocks pass through here, so the counter stays in step with the key stream.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		int len = updateLength(inputLen);
		byte[] data = join(input, inputOffset, inputLen, buffered + inputLen);
		process(data, len);
		buffered = data.length - len;
		System.arraycopy(data, len, buffer, 0, buffered);
		return Arrays.copyOf(data, len);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException {
		// The check uses the same length the update returns and comes first, so a short output
		// buffer throws before any state changes.
		checkOutput(output, outputOffset, updateLength(inputLen));
		byte[] out = engineUpdate(input, inputOffset, inputLen);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		int total = buffered + inputLen;
		int len = engineGetOutputSize(inputLen);
		byte[] data = join(input, inputOffset, inputLen, len);
		try {
			// len is larger only when encrypting with padding, and the pad bytes then fill the
			// tail of data.
			if (len > total) {
				padding.padWithLen(data, total, len - total);
			}
			// ECB, and CTR with padding, need a whole number of blocks. With padding, zero bytes
			// are refused too, since there is no final block to pad or unpad. CTR without padding
			// accepts any length.
			if ((!ctr || padding != null)
					&& (len % SMS4_BLOCK_SIZE != 0 || padding != null
							&& len == 0)) {
				throw new IllegalBlockSizeException(
						"Input length not multiple of 16 bytes");
			}
			process(data, len);
			if (decrypting && padding != null) {
				// For example, a block that ends in 13 bytes of 0x0d, as from encrypting "abc",
				// leaves len at 3.
				int padLen = padding.unpad(data, 0, len);
				if (padLen < 0) {
					throw new BadPaddingException(
							"Given final block not properly padded");
				}
				len -= padLen;
			}
			return Arrays.copyOf(data, len);
		} catch (ShortBufferException e) {
			throw new ProviderException(e);
		} finally {
			// Runs even when an exception is thrown, so the cipher can be used again with the same
			// key and IV.
			reset();
		}
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {
		// The check is against the padded size, which when decrypting with padding can exceed what
		// is actually written.
		checkOutput(output, outputOffset, engineGetOutputSize(inputLen));
		byte[] out = engineDoFinal(input, inputOffset, inputLen);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	// the whole blocks that an update gives; decrypting with padding holds
	// the last one back for doFinal
	private int updateLength(int inputLen) {
		// For example, when decrypting with padding, 32 bytes with nothing buffered give 16,
		// holding a full block back. Without the subtracted byte both blocks would go out, and
		// doFinal would have nothing to unpad.
		int total = buffered + inputLen - (decrypting && padding != null ? 1 : 0);
		return total / SMS4_BLOCK_SIZE * SMS4_BLOCK_SIZE;
	}

	private static void checkOutput(byte[] output, int outputOffset, int len)
			throws ShortBufferException {
		if (output.length - outputOffset < len) {
			throw new ShortBufferException("Output buffer too short: " + len
					+ " bytes needed");
		}
	}

	// the buffered bytes and then the input, in an array of size bytes
	private byte[] join(byte[] input, int inputOffset, int inputLen, int size) {
		// Arrays.copyOf zero-fills up to size, which leaves room for the padding that doFinal
		// writes after the input.
		byte[] data = Arrays.copyOf(buffer, size);
		if (inputLen > 0) {
			System.arraycopy(input, inputOffset, data, buffered, inputLen);
		}
		return data;
	}

	// processes len bytes of data in place, block by block; in CTR the last
	// block may be partial and uses only part of the key stream
	private void process(byte[] data, int len) {
		byte[] stream = new byte[SMS4_BLOCK_SIZE];
		// In ECB len is a whole number of blocks at this point, and each block is transformed in
		// place.
		for (int i = 0; i < len; i += SMS4_BLOCK_SIZE) {
			if (!ctr && decrypting) {
				crypt.decryptBlock(data, i, data, i);
			} else if (!ctr) {
				crypt.encryptBlock(data, i, data, i);
			} else {
				// CTR encrypts the counter in both directions and XORs the result in, so
				// decryption also uses encryptBlock. The carry loop below turns a counter ending
				// in 0e ff into one ending in 0f 00.
				crypt.encryptBlock(counter, 0, stream, 0);
				for (int j = 0; j < SMS4_BLOCK_SIZE && i + j < len; j++) {
					data[i + j] ^= stream[j];
				}
				// the whole block counts up as a big-endian number
				for (int j = SMS4_BLOCK_SIZE - 1; j >= 0 && ++counter[j] == 0; j--) {
				}
			}
		}
	}

	// back to the state that init left
	private void reset() {
		buffered = 0;
		// Copied so that advancing counter never alters iv.
		counter = iv == null ? null : iv.clone();
	}
}
