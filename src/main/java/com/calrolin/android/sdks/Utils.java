package com.calrolin.android.sdks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Utils {
	/**
	 * Redirect to Facebook Fan Page. This is helper method to redirect user to Facebook Fan page. It first tries to open the page with the
	 * Facebook application. If no application can handle that, it will be redirected to the default Browser.
	 * 
	 * @param activity
	 *            current Activity
	 * @param pageId
	 *            the facebook page id, you can get this id form the URL of fan page.
	 */
	public static void redirectFbFanPage(Activity activity, String pageId) {
		// Tried first so the Facebook app opens the page when it is installed.
		final String urlFb = "fb://profile/" + pageId;
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb));

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) { // no facebook installed
			final String urlBrowser = "http://touch.facebook.com/pages/x/" + pageId;

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBrowser)));
		}
	}
}
