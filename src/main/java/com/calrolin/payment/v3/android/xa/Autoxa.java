/*
 * Sends a log record to a fixed stats URL on a new background thread, so callers return at once.
 * The server's reply is only written to the debug log and is never passed back.
 */
package com.calrolin.payment.v3.android.xa;

import com.calrolin.payment.v3.utils.HttpUtils;
import com.calrolin.payment.v3.utils.L;
import com.calrolin.payment.v3.utils.Params;

/**
 * Autoxa Object
 * 
 */
public class Autoxa {
	private static final String LOG_URL = "http://stats.example/mobile/log";

	/**
	 * 发送日志
	 * @param data Params
	 */
	public static void sendLog(final Params data) {
		Thread t = new Thread(){
			public void run() {
				L.d("XA:"+data.toUrl());
				L.d("Result:"+HttpUtils.postRequest(LOG_URL, data.getMap(), 10));
			};
		};
		t.start();
	}
}
