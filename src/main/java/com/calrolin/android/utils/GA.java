package com.calrolin.android.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Pay and user events to Google Analytics. Events are sent only after init, and only while the
 * string resource ga_trackingId is set, the same test SdkCore uses to decide GA is on.
 */
public class GA {
	private static Context context = null;

	public static void init(Context pContext) {
		context = pContext.getApplicationContext();
	}

	public static void pay_event(String action) {
		pay_event(action, null);
	}

	public static void pay_event(String action, String label) {
		event("pay", action, label);
	}

	public static void user_event(String action) {
		event("user", action, null);
	}

	private static void event(String category, String action, String label) {
		if (context == null || Cutil.checkNull(new String[] { ClassUtil.getResourceString(context, "ga_trackingId") })) {
			return;
		}
		EasyTracker.getInstance(context).trackEvent(category, action, label, null);
	}
}
