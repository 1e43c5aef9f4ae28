/*
 * Checked exception for cryptographic failures, optionally carrying a reason message.
 */
package com.i800.rmsmartscaps.model.crypt;

public class CryptoException extends Exception {
	public CryptoException() {
	}

	public CryptoException(String reason) {
		super(reason);
	}
}
