/*
 * Thin wrappers over android.util.Log at four levels, all under the tag from GlobalConstants, so
 * one filter shows every payment log.
 */
package com.calrolin.payment.v3.utils;

import android.util.Log;

import com.calrolin.payment.v3.GlobalConstants;

// SDK log, all under GlobalConstants.PAYELEX_TAG
public class L {

	public static void d(String msg) {
		Log.d(GlobalConstants.PAYELEX_TAG, msg);
	}

	public static void v(String msg) {
		Log.v(GlobalConstants.PAYELEX_TAG, msg);
	}

	public static void w(String msg) {
		Log.w(GlobalConstants.PAYELEX_TAG, msg);
	}

	public static void e(String msg) {
		Log.e(GlobalConstants.PAYELEX_TAG, msg);
	}
}
