package com.calrolin.android.model;

/**
 * Result of an SDK call: code 0 is success, other codes come from MsgCenter or the caller.
 */
public class Msg {
	private static final int SuccessCode = 0;

	private int code = SuccessCode;
	private String msg = "Success";

	public Msg() {
	}

	public Msg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return code == SuccessCode;
	}

	public String getMsg() {
		return msg;
	}
}
