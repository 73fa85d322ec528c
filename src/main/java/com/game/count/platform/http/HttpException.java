/*
 * Carries one of three failure codes: a missing response, an empty response body, or an I/O error.
 */
package com.game.count.platform.http;

/**
 * Checked failure of SimpleHttpRequest, carrying one of the codes below.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
	public static final int HTTP_REQUEST_EXCEPTION_RESPONSE_NULL = 1;
	public static final int HTTP_REQUEST_EXCEPTION_RESPONSE_CONTENT_NULL = 2;
	public static final int HTTP_REQUEST_EXCEPTION_IO_ERROR = 3;

	private int code;

	/**
	 * The code also goes into the message, so code 3 reads "http request exception, code 3".
	 */
	public HttpException(int code) {
		super("http request exception, code " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
