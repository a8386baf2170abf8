package com.quavovo.rtmplive.model;

/**
 * The "response_status" object of a server answer. A success answer carries no code, so code stays
 * 0, and an empty or missing error means success.
 */
public class ResponseStateBean {

	private int code;
	private String error = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
