package com.lorvorix.ext.notify;

import android.app.NotificationManager;
import android.content.Context;

public class NotifyManager {
	/** Preferences holding the push messages cached while the game was away. */
	public static final String PARSE_MSG_CACHE = "ParseMsgCached";

	public static void clearParseMsgCached(Context context) {
		context.getSharedPreferences(PARSE_MSG_CACHE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Cancels all of the app's notifications. */
	public static void clearNotify(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
