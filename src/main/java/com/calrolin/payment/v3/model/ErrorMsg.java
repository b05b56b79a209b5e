package com.calrolin.payment.v3.model;

/**
 * Error handed to the game's callbacks: a code and a message, with a type telling which call
 * failed.
 */
public class ErrorMsg {
	private String code;
	private String message;
	private int type;

	public ErrorMsg() {
	}

	public ErrorMsg(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorMsg(String code, String message, int type) {
		this(code, message);
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(int type) {
		this.type = type;
	}
}
