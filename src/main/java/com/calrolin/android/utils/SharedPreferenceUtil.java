/*
 * Reads and writes single values in a named private SharedPreferences file, taking the file name,
 * context and key on every call. Getters return the given default, or false or "" in the shorter
 * overloads, both when the key is absent and when the context is null. The savers have no null
 * check and commit each value synchronously.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	public static boolean getBooleanParam(String pSpname, Context pContext, String pKey) {
		if (pContext == null) {
			return false;
		}
		
		// MODE_PRIVATE makes the file readable only by this app's user id.
		return pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).getBoolean(pKey, false);
	}
	
	public static boolean getBooleanParam(String pSpname, Context pContext, String pKey, boolean pDefaultValue) {
		if (pContext == null) {
			return pDefaultValue;
		}
		
		return pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).getBoolean(pKey, pDefaultValue);
	}
	
	public static int getIntParam(String pSpname, Context pContext, String pKey, int pDefaultValue) {
		if (pContext == null) {
			return pDefaultValue;
		}
		
		return pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).getInt(pKey, pDefaultValue);
	}
	
	public static long getLongParam(String pSpname, Context pContext, String pKey, long pDefaultValue) {
		if (pContext == null) {
			return pDefaultValue;
		}
		
		return pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).getLong(pKey, pDefaultValue);
	}
	
	public static String getStringParam(String pSpname, Context pContext, String pKey) {
		if (pContext == null) {
			return "";
		}
		
		// A key stored under another type makes getString throw ClassCastException.
		return pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).getString(pKey, "");
	}
	
	public static String getStringParam(String pSpname, Context pContext, String pKey, String pDefalutValue) {
		if (pContext == null) {
			return pDefalutValue;
		}
		
		return pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).getString(pKey, pDefalutValue);
	}
	
	public static void saveBooleanParam(String pSpname, Context pContext, String pKey, boolean pValue) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).edit();
		editor.putBoolean(pKey, pValue);
		// commit writes to disk before returning, so calling a saver on the main thread blocks it;
		// each save opens its own editor, so saving several keys means several writes.
		editor.commit();
	}
	
	public static void saveIntParam(String pSpname, Context pContext, String pKey, int pValue) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).edit();
		editor.putInt(pKey, pValue);
		editor.commit();
	}
	
	public static void saveLongParam(String pSpname, Context pContext, String pKey, long pValue) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).edit();
		editor.putLong(pKey, pValue);
		editor.commit();
	}
	
	public static void saveStringParam(String pSpname, Context pContext, String pKey, String pValue) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(pSpname, Context.MODE_PRIVATE).edit();
		editor.putString(pKey, pValue);
		editor.commit();
	}
}
