/*
 * A mutable holder for one request parameter: a key, and either a plain value or a file's type
 * with its path or bytes.
 */
package com.game.count.platform.http;

/**
 * One request parameter; a non-null fileType makes it a file part, taken from filePath or
 * fileByte.
 */
public class HttpRequestParam {
	private String key;
	private String value;
	private String fileType;
	private String filePath;
	private byte[] fileByte;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public byte[] getFileByte() {
		return fileByte;
	}

	/**
	 * The array reference is stored as given, so any later change to it changes this parameter
	 * too.
	 */
	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
}
