/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, using a key and an IV given as text,
 * and renders byte arrays as lowercase hex. The constructor builds the key, IV and cipher once,
 * and encrypt reuses them on every call.
 */
package org.telegram.ui.telemember;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private Cipher cipher;
	private IvParameterSpec iv;
	private SecretKeySpec secretKey;

	private String ivText = "<iv-placeholder>";
	private String keyText = "<key-placeholder>";

	public AesCipher(String keyText, String ivText) {
		this.ivText = ivText;
		this.keyText = keyText;

		// The default charset turns the texts into bytes. AES needs a 16, 24 or 32 byte key and a
		// 16 byte IV, otherwise init in encrypt throws.
		iv = new IvParameterSpec(this.ivText.getBytes());
		secretKey = new SecretKeySpec(this.keyText.getBytes(), "AES");

		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

	}

	public static String toHex(byte[] buf) {
		if (buf == null) {
			return null;
		}
		String result = "";
		for (int i = 0; i < buf.length; i++) {
			// Bytes below 0x10 get a leading zero so that every byte is always two characters,
			// e.g. 0x0a becomes "0a" rather than "a".
			if (((int) buf[i] & 0xff) < 0x10) {
				result += "0" + Integer.toHexString((buf[i] & 0xFF));
			} else {
				result += Integer.toHexString((buf[i] & 0xFF));
			}

		}
		return result;
	}

	public byte[] encrypt(String string) throws Exception {
		if (string == null || string.length() == 0) {
			throw new Exception("Empty string");
		}

		byte[] encrypted = null;

		// Any failure from init or doFinal, such as a wrong key length, is rethrown as a plain
		// Exception whose message is prefixed with [encrypt].
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			encrypted = cipher.doFinal(string.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());

		}
		return encrypted;
	}

}
