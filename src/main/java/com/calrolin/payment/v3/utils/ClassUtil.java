/*
 * Resolves resource ids by type and name through getIdentifier in the app's own package, then
 * reads a color or string by that id; the HTML variant wraps the string in a black font tag before
 * Html.fromHtml parses it.
 */
package com.calrolin.payment.v3.utils;

import android.content.Context;
import android.text.Html;

public class ClassUtil {
	public static int getIDfromR(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static int getResourceColor(Context context, String colorname) {
		int id = getIDfromR(context, "color", colorname);
		return context.getResources().getColor(id);
	}

	public static String getResourceString(Context context, String strname) {
		int id = getIDfromR(context, "string", strname);
		// getIdentifier gives 0 when nothing matches, so an unknown name yields an empty string
		// here.
		return id > 0 ? context.getResources().getString(id) : "";
	}

	public static CharSequence getResourceStringHtml(Context context, String strname) {
		String html = "<font color=#000000>" + getResourceString(context, strname) + "<font>";
		return Html.fromHtml(html);
	}
}
