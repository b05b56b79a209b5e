/*
 * Builds Msg results with fixed codes: 101 for bad parameters, 102 for unparseable JSON and 103
 * for connection failures, each paired with a short English text. Success uses the no-argument Msg
 * constructor, so its code and text come from Msg itself.
 */
package com.calrolin.android;

import com.calrolin.android.model.Msg;

// Msg Center
public class MsgCenter {
	// Params Error
	public static Msg createParamErrorMsg() {
		return new Msg(ParamErrorCode, ParamErrorMsg);
	}

	// Json Error
	public static Msg createJsonErrorMsg() {
		return new Msg(JsonErrorCode, JsonErrorMsg);
	}

	// Connect error
	public static Msg createNetErrorMsg() {
		return new Msg(NetErrorCode, NetErrorMsg);
	}

	////////// Params
	// Params error
	private static final int ParamErrorCode = 101;
	private static final String ParamErrorMsg = "Params Error";

	// Json error
	private static final int JsonErrorCode = 102;
	private static final String JsonErrorMsg = "Json Error";

	// Net Error
	private static final int NetErrorCode = 103;
	private static final String NetErrorMsg = "Connect Error";

	// Success
	public static Msg createSuccessMsg() {
		return new Msg();
	}
}
