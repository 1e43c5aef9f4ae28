package com.i800.rmsmartscaps.model.crypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the requests sent to the server. Key and IV are given as hex text; the
 * encrypted data travels as lowercase hex text.
 */
public class MCrypt {

	private SecretKeySpec key;
	private IvParameterSpec iv;

	public MCrypt(String keyHex, String ivHex) {
		key = new SecretKeySpec(hexToBytes(keyHex), "AES");
		iv = new IvParameterSpec(hexToBytes(ivHex));
	}

	/**
	 * Returns the hex text of the encrypted UTF-8 bytes of text, as ASCII bytes.
	 */
	public byte[] encrypt(String text) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : encrypted)
				hex.append(String.format("%02x", b));
			return hex.toString().getBytes(StandardCharsets.US_ASCII);
		} catch (Exception e) {
			throw new CryptoException("[encrypt] " + e.getMessage());
		}
	}

	/**
	 * Takes hex text as encrypt gives it and returns the decrypted bytes.
	 */
	public byte[] decrypt(String hex) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			return cipher.doFinal(hexToBytes(hex.trim()));
		} catch (Exception e) {
			throw new CryptoException("[decrypt] " + e.getMessage());
		}
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
