/*
 * Stand-in for the Tapjoy connect SDK: remembers and logs the connect request.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	public static String appId;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyConnect.appId = appId;
		Log.i("Tapjoy", "connect " + appId);
	}
}
