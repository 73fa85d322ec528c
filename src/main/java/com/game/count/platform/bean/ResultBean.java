/*
 * Serializable request result holding an error code and a retry delay; the delay is 0 unless the
 * two-argument constructor or setDelay sets it.
 */
package com.game.count.platform.bean;

import java.io.Serializable;

public class ResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int error_code; // 错误代码
	private int delay = 0; // 再试间隔时间

	public ResultBean() {
	}

	public ResultBean(int error_code, int delay) {
		this.error_code = error_code;
		this.delay = delay;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

}
