package com.i800.rmsmartscaps.model.crypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for HTTP Basic credentials.
 */
public class Base64Coder {

	/**
	 * Encodes the UTF-8 bytes of s, e.g. "USER:PASSWORD" gives "VVNFUjpQQVNTV09SRA==".
	 */
	public static String encodeString(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
