package com.app.common.exception;

/**
 * A failure that carries a code for the caller besides its message.
 */
public class CodeException extends Exception {

	private static final long serialVersionUID = 1L;
	private final String code;

	public CodeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
