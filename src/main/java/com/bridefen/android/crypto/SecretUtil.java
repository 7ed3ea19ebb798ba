/*
 * Decrypts a hex-encoded AES ciphertext into a string. The key text is first repeated and cut to
 * 16 characters, and its bytes form the AES key. The hex text is then turned into raw bytes, and
 * the decrypted bytes are read back as a string in the platform default charset.
 */
package com.bridefen.android.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {
	public static String decrypt(String hexStr,String key) throws Exception{
		Cipher cypher = Cipher.getInstance("AES");

		// prepare key
		key = padKey(key);
		// With 16 ASCII characters, getBytes gives 16 bytes, which is a 128-bit AES key.
		SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");

		cypher.init(Cipher.DECRYPT_MODE, spec);

		// prepare cyphertext
		byte[] cryptedBytes = hex2byte(hexStr.getBytes());

		String out = new String(cypher.doFinal(cryptedBytes));
		return out;
	}
	/* hex to byte[] */
	public static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("SecretUtil.hex2byte() length is not even number!");
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Each pair of hex digits becomes one byte: "ff" parses to 255, and the cast turns it
			// into -1.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	/* repeats the key until it is at least 16 characters, then cuts it to 16 */
	public static String padKey(String key) {
		// The key doubles until it reaches 16 characters: "abc" becomes "abcabc", then a
		// 12-character string, then a 24-character one, which is cut to "abcabcabcabcabca".
		while (key.length() < 16)
			key += key;
		return key.substring(0, 16);
	}
}
