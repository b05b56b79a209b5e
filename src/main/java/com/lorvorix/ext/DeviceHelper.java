/*
 * Collects device and app details for the game: meta-data, version, locale, ids and screen facts,
 * plus a helper that writes extra fields as JSON-quoted text. Most readers catch errors and return
 * null, "" or 0 instead of throwing. exitApp finishes the game activity and then kills the
 * process.
 */
package com.lorvorix.ext;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lorvorix.rts.BattleAlert;
import com.parse.ParseInstallation;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Reads the device and the app through the live BattleAlert, so it must only be called while an
 * instance exists.
 */
public class DeviceHelper {
	private static final String TAG = "DeviceHelper";

	/** The application's meta-data value for key, or null when it has none. */
	public static String getMetaData(String key) {
		try {
			BattleAlert app = BattleAlert.getInstance();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			// An app without any meta-data yields null rather than failing.
			Object value = info.metaData == null ? null : info.metaData.get(key);
			// toString lets non-string meta-data be read as well: an integer 5 comes back as "5".
			return value == null ? null : value.toString();
		} catch (Exception e) {
			Log.e(TAG, "getMetaData " + key + ": " + e);
			return null;
		}
	}

	private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		BattleAlert app = BattleAlert.getInstance();
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
	}

	public static String getVersionName() {
		try {
			return getPackageInfo().versionName;
		} catch (Exception e) {
			// "" stands in for an unreadable package, so callers never get null here.
			return "";
		}
	}

	public static int getVersionCode() {
		try {
			return getPackageInfo().versionCode;
		} catch (Exception e) {
			// 0 signals that the package could not be read.
			return 0;
		}
	}

	/** The push id: the Parse installation id. */
	public static String registerPush() {
		return ParseInstallation.getCurrentInstallation().getInstallationId();
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getDeviceId() {
		// This is the Android ID setting, not a hardware id.
		return Settings.Secure.getString(BattleAlert.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** "" when the device has none or refuses it. */
	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) BattleAlert.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			// The platform may return null, so null is turned into "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** "" when the device has none or refuses it. */
	public static String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) BattleAlert.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** Appends further "key":"value", entries: maker, brand, SDK level, screen and time zone. */
	public static void setOtherDeviceInfo(Activity activity, StringBuilder builder) {
		// The screen size comes from the activity's current display metrics, so rotation affects
		// sw and sh.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		append(builder, "mf", Build.MANUFACTURER);
		append(builder, "br", Build.BRAND);
		append(builder, "sdk", String.valueOf(Build.VERSION.SDK_INT));
		append(builder, "sw", String.valueOf(dm.widthPixels));
		append(builder, "sh", String.valueOf(dm.heightPixels));
		append(builder, "dpi", String.valueOf(dm.densityDpi));
		append(builder, "tz", TimeZone.getDefault().getID());
	}

	private static void append(StringBuilder builder, String key, String value) {
		// JSONObject.quote adds the quotes and escapes, e.g. key "sdk" and value "19" give
		// "sdk":"19",. Each entry ends in a comma, so the caller must close the object.
		builder.append(JSONObject.quote(key)).append(':').append(JSONObject.quote(value)).append(',');
	}

	/** Finishes the game screen and kills this process. */
	public static void exitApp() {
		BattleAlert app = BattleAlert.getInstance();
		if (app != null) {
			// Finishing is skipped when no instance exists, but the process is still killed.
			app.finish();
		}
		// Ends this process immediately, so no code after exitApp runs.
		Process.killProcess(Process.myPid());
	}
}
