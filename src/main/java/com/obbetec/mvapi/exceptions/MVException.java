package com.obbetec.mvapi.exceptions;

/**
 * This package's exception; it carries the message and code of the library's MVException.
 */
public class MVException extends com.bramemex.mvapi.exceptions.MVException {

	private static final long serialVersionUID = 1L;

	public MVException(String message, int code) {
		super(message, code);
	}

	public MVException(Exception cause) {
		super(cause);
	}
}
