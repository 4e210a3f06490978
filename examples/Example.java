import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.KeyGenerator;

import com.huawei.crypto.provider.HWJCE;

/**
 * Encrypts the text given on the command line with SMS4 through HWJCE, in
 * ECB and in CTR mode, and decrypts it back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Registers the provider so that the lookups by the name "HWJCE" below can find it.
		Security.addProvider(new HWJCE());
		SecretKey key = KeyGenerator.getInstance("SMS4", "HWJCE").generateKey();
		byte[] text = String.join(" ", args).getBytes(StandardCharsets.UTF_8);
		for (String transformation : new String[] { "SMS4/ECB/PKCS7Padding",
				"SMS4/CTR/NoPadding" }) {
			// In ECB, getParameters gives null, and the decrypting init below takes that as no IV.
			Cipher cipher = Cipher.getInstance(transformation, "HWJCE");
			// With no IV given, CTR draws a random one here, while ECB takes none.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(text);
			System.out.println(transformation + ": "
					+ HexFormat.of().formatHex(encrypted));
			// the IV, in CTR, comes with the parameters
			cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
			System.out.println("decrypted: "
					+ new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));
		}
	}
}
