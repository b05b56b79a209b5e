/*
 * Reads telephony, Wi-Fi and connectivity state from system services. The subscriber id and SIM
 * operator are cached in static fields after the first non-blank read. The first three digits of
 * the subscriber id are looked up in a small map to give a two-letter country code. The
 * connectivity checks report whether the active network is mobile or Wi-Fi, or whether any network
 * is connected.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class NetUtil {
	/**
	 * Cached across calls; Cutil.checkNull treats both null and blank as not yet loaded, so a
	 * blank result is fetched again on the next call.
	 */
	private static String IMSI = null;
	private static String MCCMNC = null;
	
	private static Map<String, String> MCC2Country = new HashMap<String, String>();
	
	static {
		MCC2Country.put("460", "cn");
		MCC2Country.put("466", "tw");
	}
	
	/**
	 * get country code by imsi, now only support simple cn tw check
	 */
	public static String getCountryBy3G(Context pContext) {
		String imsi = getIMSI(pContext);
		if (imsi == null) {
			return null;
		}
		
		L.v("imsi:" + imsi);
		
		// The first three digits of an IMSI are its mobile country code, so an id starting "460"
		// maps to "cn".
		String imsiMcc = imsi.substring(0, 3);
		if (MCC2Country.containsKey(imsiMcc)) {
			return MCC2Country.get(imsiMcc);
		}
		
		return null;
	}
	
	public static String getIMSI(Context pContext) {
		if (Cutil.checkNull(IMSI)) {
			TelephonyManager tManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI = tManager.getSubscriberId();
		}
		
		return IMSI;
	}
	
	public static String getMCCMNC(Context pContext) {
		if (Cutil.checkNull(MCCMNC)) {
			TelephonyManager tManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			MCCMNC =  tManager.getSimOperator();
		}
		
		return MCCMNC;
	}
	
	/**
	 * get device network MAC
	 */
	public static String getMac(Context pContext) {
		String s = null;
		WifiManager wifi = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		if (info != null) {
			s = info.getMacAddress();
		}
		return s;
	}
	
	public static boolean is3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Any mobile-type active network counts, whatever its generation.
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					// Unlike is3G and isWifi, this checks every network rather than only the
					// active one, and returns true on the first connected one.
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
}
