package com.lorvorix.rts.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Game session length: onStart marks the start, onFinished logs how long the session ran.
 */
public class CloudAnalysisManager {
	private static long sessionStart = 0;

	public static void onStart() {
		sessionStart = SystemClock.elapsedRealtime();
	}

	public static void onFinished() {
		if (sessionStart > 0) {
			Log.d("CloudAnalysisManager", "session length " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
			sessionStart = 0;
		}
	}
}
