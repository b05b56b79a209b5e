/*
 * Small shared helpers: an alert dialog whose OK label comes from a named string resource,
 * null-or-blank checks, density-based dp and pixel conversion, and a redirect URL built from query
 * parameters and opened with an ACTION_VIEW intent.
 */
package com.calrolin.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Cutil {
	public static void alert (Context pContext, String pMessage, DialogInterface.OnClickListener pOnClickListener) {
		// A finishing activity can no longer host a dialog window, so the call returns without
		// showing anything.
		if (pContext instanceof Activity && ((Activity) pContext).isFinishing()) {
			return;
		}
		
		new AlertDialog.Builder(pContext)
			.setMessage(pMessage).setPositiveButton(ClassUtil.getResourceString(pContext, "user_ok"), pOnClickListener).show();
	}
	
	public static boolean checkNull(Object ... pObjects) {
		for (int i = 0; i < pObjects.length; i++) {
			if (pObjects[i] == null) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * For strings, blank means null or whitespace only; an empty argument list returns false.
	 */
	public static boolean checkNull(String ... pStrings) {
		for (int i = 0; i < pStrings.length; i++) {
			if (pStrings[i] == null || pStrings[i].trim().equals("")) {
				return true;
			}
		}
		
		return false;
	}
	
	public static int dip2px(Context pContext, float pDPI) {
		final float scale = pContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return  (int) (pDPI * scale + 0.5f);
	}
	
	public static int px2dip(Context pContext, float pPX) {
		final float scale = pContext.getResources().getDisplayMetrics().density;
		return  (int) (pPX / scale + 0.5f);
	}

	public static void redirectTo337(Context pContext, String pUri) {
		redirectTo337(pContext, pUri, null);
	}
	
	public static void redirectTo337(Context pContext, String pUri, String pLoginkey) {
		String url = "https://web.example/mobile/mobileRedirect";
		String params = "?src=androidsdk";
		// Uri.encode keeps any ? or & inside pUri from splitting the outer query string.
		if (!checkNull(pUri)) {
			params += "&uri=" + Uri.encode(pUri);
		}
		
		if (!checkNull(pLoginkey)) {
			params += "&loginkey=" + pLoginkey;
		}
		url += params;
		
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		pContext.startActivity(i);
	}
}
