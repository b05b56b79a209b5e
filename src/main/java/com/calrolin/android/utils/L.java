/*
 * Thin wrappers over android.util.Log that put every SDK message under one tag, so a single logcat
 * filter catches them all.
 */
package com.calrolin.android.utils;

import android.util.Log;

// SDK log, all under one tag
public class L {
	private static final String TAG = "Mobile337";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
