/*
 * Holds the four string values of a successful auth signature, filled one field at a time through
 * setters.
 */
package com.game.count.platform.auth;

/**
 * Signature data of a successful auth reply.
 */
public class TSSignatureBean {
	private String token;
	private String secret;
	private String once;
	private String timestamp;

	public void setToken(String token) {
		this.token = token;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setOnce(String once) {
		this.once = once;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
