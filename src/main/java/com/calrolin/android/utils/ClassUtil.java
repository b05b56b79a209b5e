/*
 * Resolves resources by name at runtime instead of through compiled R constants. Every lookup goes
 * through getIDfromR, which asks the context's Resources for an identifier of a given type in the
 * app's own package. The string helpers wrap the looked-up text in simple HTML tags and render it
 * with Html.fromHtml.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.text.Html;

public class ClassUtil {
	public static int getDrawable(Context pContext, String pDrawableName) {
		return getIDfromR(pContext, "drawable", pDrawableName);
	}
	
	public static int getID(Context pContext, String pIDName) {
		return getIDfromR(pContext, "id", pIDName);
	}

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists, so callers get 0
	 * rather than an exception.
	 */
	public static int getIDfromR(Context pContext, String pType, String pResourceName) {
		return pContext.getResources().getIdentifier(pResourceName, pType, pContext.getPackageName());
	}

	public static int getLayout(Context pContext, String pLayoutName) {
		return getIDfromR(pContext, "layout", pLayoutName);
	}
	
	public static int getResourceColor(Context pContext, String pColorName) {
		int colorid = getIDfromR(pContext, "color", pColorName);
		return pContext.getResources().getColor(colorid);
	}
	
	public static String getResourceString(Context pContext, String pStringName) {
		int stringid = getIDfromR(pContext, "string", pStringName);
		// A missing string has id 0, so the empty string is returned in its place.
		if (stringid > 0) {
			return pContext.getResources().getString(stringid);
		}
		
		return "";
	}
	
	public static CharSequence getResourceStringBlack(Context pContex, String pStringName) {
		return getResourceStringColor(pContex, pStringName, "#000000");
	}
	
	public static CharSequence getResourceStringColor(Context pContext, String pStringName, String pColor) {
		return Html.fromHtml("<font color=" + pColor + ">" + getResourceString(pContext, pStringName) + "</font>");
	}
	
	public static CharSequence getResourceStringUnderline(Context pContext, String pStringName) {
		return Html.fromHtml("<u>" + getResourceString(pContext, pStringName) + "</u>");
	}
}
