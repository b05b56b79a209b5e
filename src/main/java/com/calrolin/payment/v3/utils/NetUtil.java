/*
 * Reads telephony and connectivity details from Android system services. The IMSI and SIM operator
 * code are kept in static fields and fetched again from TelephonyManager only while
 * Cutil.checkNull reports the stored value. getCountryBy3G maps the first three digits of the
 * IMSI, the mobile country code, to a country code through a fixed table. The other methods query
 * ConnectivityManager or WifiManager on every call.
 */
package com.calrolin.payment.v3.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.calrolin.android.utils.Cutil;

import java.util.HashMap;
import java.util.Map;

public class NetUtil {
	private static String IMSI   = null;
	private static String MCCMNC = null;
	/**
	 * Only two country codes are mapped; any other makes getCountryBy3G return null.
	 */
	private static Map<String, String> MCC2Country =new HashMap<String, String>();
	static {
		MCC2Country.put("460", "cn"); 
		MCC2Country.put("466", "tw"); 
	}
	
	/**
	 * country code looked up from the MCC part of the IMSI
	 * */
	public static String getCountryBy3G(Context context) {
		String country = null;
		String imsi = getIMSI(context);
		if (imsi != null) {
			L.d("imsi:"+imsi);
			// An IMSI starting "460" gives "cn" and one starting "466" gives "tw"; the substring
			// needs at least three characters.
			String mcc = imsi.substring(0, 3);
			if (MCC2Country.containsKey(mcc)) {
				country = MCC2Country.get(mcc);
			}
		}
		return country;
	}
	
	public static String getIMSI(Context context) {
		if (Cutil.checkNull(IMSI)) {
			IMSI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		}
		return IMSI;
	}
	
	public static String getMCCMNC(Context context) {
		if (Cutil.checkNull(MCCMNC)) {
			MCCMNC = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		}
		return MCCMNC;
	}
	
	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		// Null when the WiFi service or its connection info is missing.
		return (info == null) ? null : info.getMacAddress();
	}
	
	public static boolean is3G(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// Only the active network is checked; with no active network the result is false, and
		// isWifi works the same way.
		if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info[] = null;
		if (cm != null) {
			info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Unlike is3G and isWifi, a CONNECTED network of any type counts here, not
					// only the active one.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isWifi(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
}
