/*
 * Checked exception for the auth requests that carries an int category code next to the usual
 * message and cause. Constructors without a code argument leave it at 0, the unknown-error value,
 * and setCode can change it later.
 */
package com.game.count.platform.auth;

public class TSAuthException extends Exception{
	
	private static final long serialVersionUID = 1L;
	public static int TS_AUTH_EXCEPTION_UNKOWN_ERROR = 0;
	public static int TS_AUTH_EXCEPTION_JSON_PARSE_ERROR = 1;
	public static int TS_AUTH_EXCEPTION_JSON_MAPPING_ERROR = 2;
	public static int TS_AUTH_EXCEPTION_IO_ERROR = 3;
	public static int TS_AUTH_EXCEPTION_CONNECT_TIMEOUT = 4;
	
	
	/**
	 * TSAuthGetter sets the timeout category for timeouts and the IO category for other IO
	 * failures.
	 */
	private int code = TS_AUTH_EXCEPTION_UNKOWN_ERROR;
	
	public TSAuthException(){};
	public TSAuthException(int code){
		this.code = code;
	}
	public TSAuthException(Exception cause){
		super(cause);
	}
	public TSAuthException(Exception cause,int code){
		super(cause);
		this.code = code;
	}
	public TSAuthException(String msg,Exception cause){
		super(msg,cause);
	}
	public TSAuthException(String msg,Exception cause,int code){
		super(msg,cause);
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
}
