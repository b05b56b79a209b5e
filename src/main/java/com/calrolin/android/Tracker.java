/*
 * Captures the install referrer broadcast, URL-decodes it and stores it in a private file.
 * getReferrer reads it back later and returns null until a referrer has been saved.
 */
package com.calrolin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.FileUtil;
import com.calrolin.android.utils.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Tracker extends BroadcastReceiver {

	private static final String ELEX337TRACKERFILE = "ELEX337TRACKERFILE";
	private final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(INSTALL_ACTION)) {
			String deeplink = intent.getStringExtra("referrer");
			if (!Cutil.checkNull(new String[]{deeplink})) {
				L.v("referrer:" + deeplink);
				try {
					// Decoding turns escapes such as "%3D" into "="; a malformed escape throws
					// IllegalArgumentException, which is logged, and nothing is written.
					deeplink = URLDecoder.decode(deeplink, "utf-8");
					if (!Cutil.checkNull(new String[]{deeplink})) {
						// Only the first referrer received is kept
						File file = new File(context.getFilesDir(), ELEX337TRACKERFILE);
						if (!file.exists()) {
							FileUtil.writeFile(file.getAbsolutePath(), deeplink);
						}
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					L.e("referrer error");
				}
			}
		}
	}

	public static String getReferrer(Context context) {
		File file = new File(context.getFilesDir(), ELEX337TRACKERFILE);
		String referrer = null;
		if (file.exists()) {
			// The file holds the referrer from the first broadcast that was stored, because later
			// broadcasts skip writing once it exists.
			referrer = FileUtil.readFile(file.getAbsolutePath());
		}
		return referrer;
	}

}
