package com.quavaria.creditcodeconsumer.encryption;

/**
 * Thrown by Cryptor when encryption or decryption fails. getOriginalException returns the cause,
 * which is never null.
 */
public class CryptorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Exception originalException;

	public CryptorException(Exception originalException) {
		super(originalException.getMessage(), originalException);
		this.originalException = originalException;
	}

	public Exception getOriginalException() {
		return originalException;
	}
}
