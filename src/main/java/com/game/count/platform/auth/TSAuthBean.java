package com.game.count.platform.auth;

/**
 * Reply of the auth request: a code, its message and, for code 200, the signature data.
 */
public class TSAuthBean {
	/**
	 * data is set only when code is 200.
	 */
	private int code;
	private String msg;
	private TSSignatureBean data;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(TSSignatureBean data) {
		this.data = data;
	}
}
