/*
 * Registers the provider once before all tests, then drives its key generator, key factory,
 * parameters and cipher through the standard factory calls by provider name. KEY serves as the
 * key, as an ECB plaintext and as IV material, and the expected hex strings are fixed outputs for
 * it. The CTR test feeds its input through uneven updates and crosses a counter carry.
 */
package com.huawei.crypto.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The provider's services, through the JDK's API.
 */
public class HWJCETest {

	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] KEY = HEX.parseHex("0123456789abcdeffedcba9876543210");
	private static final SecretKeySpec SECRET_KEY = new SecretKeySpec(KEY, "SMS4");

	@BeforeClass
	public static void register() {
		Security.addProvider(new HWJCE());
	}

	@Test
	public void keyGenerator() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("SMS4", "HWJCE");
		generator.init(128);
		SecretKey key = generator.generateKey();
		assertEquals("SMS4", key.getAlgorithm());
		assertEquals("RAW", key.getFormat());
		assertEquals(16, key.getEncoded().length);
		// After a 128-bit init succeeds, a size of 16 and an IV spec are both expected to be
		// refused.
		assertThrows(InvalidParameterException.class, () -> generator.init(16));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> generator.init(new IvParameterSpec(KEY)));
	}

	@Test
	public void keyFactory() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("SMS4", "HWJCE");
		SecretKey key = factory.generateSecret(new SMS4KeySpec(KEY));
		assertArrayEquals(KEY, key.getEncoded());
		assertArrayEquals(KEY, ((SMS4KeySpec) factory.getKeySpec(key, SMS4KeySpec.class)).getKey());
		// translateKey is expected to turn a plain SecretKeySpec into this provider's key type.
		assertTrue(factory.translateKey(SECRET_KEY) instanceof SMS4Key);
		assertThrows(InvalidKeySpecException.class,
				() -> factory.generateSecret(new PBEKeySpec(new char[1])));
	}

	@Test
	public void parameters() throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance("SMS4", "HWJCE");
		params.init(new IvParameterSpec(KEY));
		byte[] encoded = params.getEncoded();
		// 0x04 is the OCTET STRING tag and 0x10 the 16-byte length, both ahead of the IV.
		assertEquals("0410" + HEX.formatHex(KEY), HEX.formatHex(encoded));
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("SMS4", "HWJCE");
		decoded.init(encoded);
		assertArrayEquals(KEY, decoded.getParameterSpec(IvParameterSpec.class).getIV());
		assertThrows(InvalidParameterSpecException.class, () -> AlgorithmParameters
				.getInstance("SMS4", "HWJCE").init(new IvParameterSpec(new byte[8])));
		// Changing the tag byte must make decoding fail with an IOException.
		encoded[0] = 0x05;
		assertThrows(IOException.class,
				() -> AlgorithmParameters.getInstance("SMS4", "HWJCE").init(encoded));
	}

	@Test
	public void ecb() throws Exception {
		Cipher cipher = Cipher.getInstance("SMS4/ECB/NoPadding", "HWJCE");
		cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY);
		byte[] block = cipher.doFinal(KEY);
		assertEquals("681edf34d206965e86b3e94f536e4246", HEX.formatHex(block));
		// 15 bytes is not a whole block, and NoPadding adds nothing.
		assertThrows(IllegalBlockSizeException.class, () -> cipher.doFinal(new byte[15]));
		cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY);
		assertArrayEquals(KEY, cipher.doFinal(block));

		// No mode or padding is given, so the cipher's defaults apply: ECB with PKCS7Padding,
		// which turns three bytes into one block.
		Cipher padded = Cipher.getInstance("SMS4", "HWJCE");
		padded.init(Cipher.ENCRYPT_MODE, SECRET_KEY);
		byte[] encrypted = padded.doFinal("abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("1055435b9ece612344f8e10016c4943b", HEX.formatHex(encrypted));
		padded.init(Cipher.DECRYPT_MODE, SECRET_KEY);
		assertEquals("abc", new String(padded.doFinal(encrypted), StandardCharsets.US_ASCII));
		// decrypts to KEY, whose last byte 0x10 is not repeated
		assertThrows(BadPaddingException.class, () -> padded.doFinal(block));

		// A 15-byte key fails the 16-byte check in SMS4Crypt.init.
		assertThrows(InvalidKeyException.class,
				() -> padded.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[15], "SMS4")));
		assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("SMS4/CBC/NoPadding", "HWJCE"));
		// Only "NoPadding" and "PKCS7Padding" are accepted, so the PKCS5 name is refused.
		assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("SMS4/ECB/PKCS5Padding", "HWJCE"));
	}

	@Test
	public void ctr() throws Exception {
		byte[] text = "SMS4 counter mode crosses a carry!".getBytes(StandardCharsets.US_ASCII);
		// The IV ends in 0e ff, so the second block's counter carries into the byte before last
		// and ends in 0f 00.
		IvParameterSpec iv = new IvParameterSpec(HEX.parseHex("000102030405060708090a0b0c0d0eff"));
		Cipher cipher = Cipher.getInstance("SMS4/CTR/NoPadding", "HWJCE");
		cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY, iv);
		// through update calls of odd sizes
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The chunks are 3, 7, 11 and then 13 bytes of the 34-byte text, so updates begin and end
		// inside blocks. They return 0, 0, 16 and 16 bytes.
		for (int i = 0, n = 3; i < text.length; i += n, n += 4) {
			out.write(cipher.update(text, i, Math.min(n, text.length - i)));
		}
		// doFinal returns the last 2 bytes, a partial block that CTR covers with part of the key
		// stream.
		out.write(cipher.doFinal());
		String expected = "144452a3c5ad8bc26ffe4a1fe8d2d3496c650520a69b31ded129a0fd4fc7498ae1a9";
		assertEquals(expected, HEX.formatHex(out.toByteArray()));
		cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY, iv);
		assertArrayEquals(text, cipher.doFinal(HEX.parseHex(expected)));
		// Decrypting in CTR without an IV fails, and the provider reports it as an
		// InvalidKeyException.
		assertThrows(InvalidKeyException.class, () -> cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY));

		// a random IV, handed on through the parameters
		cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY);
		byte[] encrypted = cipher.doFinal(text);
		// Encryption drew a random IV, so decryption takes it from getParameters.
		cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY, cipher.getParameters());
		assertArrayEquals(text, cipher.doFinal(encrypted));
	}
}
