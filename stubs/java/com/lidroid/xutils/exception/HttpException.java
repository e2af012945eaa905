// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException, not the vendor's code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	/** HTTP status code of the failed answer, 0 when no answer came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
