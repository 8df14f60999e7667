package com.bramemex.mvapi.exceptions;

import java.sql.SQLException;

/**
 * The library's checked exception: a message and one of the codes listed in MVErrors, carried as
 * the SQLException vendor code.
 */
public class MVException extends SQLException {

	private static final long serialVersionUID = 1L;

	public MVException(String message) {
		super(message);
	}

	public MVException(String message, int code) {
		super(message, null, code);
	}

	public MVException(Exception cause, String message, int code) {
		super(message, null, code, cause);
	}

	/**
	 * Keeps the cause's message, and its code when the cause is an MVException.
	 */
	public MVException(Exception cause) {
		super(cause.getMessage(), null, (cause instanceof MVException) ? ((MVException) cause).getErrorCode() : 0, cause);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
