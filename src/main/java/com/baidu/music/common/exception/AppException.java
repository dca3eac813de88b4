/*
 * Every constructor hands its message, its cause or both unchanged to RuntimeException, so code
 * can throw it without declaring it.
 */
package com.baidu.music.common.exception;

/**
 * Unchecked base of the app's own errors.
 */
public class AppException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppException() {
		super();
	}

	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppException(Throwable cause) {
		super(cause);
	}
}
