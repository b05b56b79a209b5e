/*
 * Broadcast receiver that saves the install referrer from the INSTALL_REFERRER broadcast into a
 * private app file, which getReferrer reads back. onReceive URL-decodes the referrer and writes it
 * only when the file does not exist yet, so the first value received is the one kept. getReferrer
 * returns null when the file is missing or cannot be read.
 */
package com.calrolin.payment.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrolin.android.utils.Cutil;
import com.calrolin.payment.v3.utils.Futil;
import com.calrolin.payment.v3.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Track the referrer;
 */
public class Tracker extends BroadcastReceiver {

	private final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

	private static final String ELEX337TRACKERFILE = "ELEX337TRACKERFILE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(INSTALL_ACTION)) {
			String refer = intent.getStringExtra("referrer");
			if (!Cutil.checkNull(refer)) {
				L.d("referrer:" + refer);
				try {
					// A malformed encoding lands in the first catch, and nothing is written.
					refer = URLDecoder.decode(refer, "utf-8");
					if (!Cutil.checkNull(refer)) {
						File f = new File(context.getFilesDir(), ELEX337TRACKERFILE);
						// An existing file is not overwritten, so later broadcasts cannot replace
						// the first stored referrer.
						if (!f.exists()) {
							Futil.writeFile(f, refer);
						}
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					L.e("referrer error");
				} catch (IOException e) {
					L.e("referrer file error");
					e.printStackTrace();
				}
			}
		}
	}

	public static String getReferrer(Context con) {
		File f = new File(con.getFilesDir(), ELEX337TRACKERFILE);
		if (f.exists()) {
			try {
				return Futil.readFile(f);
			} catch (IOException e) {
				L.e("Error read referrer");
				return null;
			}
		}
		return null;
	}

}
