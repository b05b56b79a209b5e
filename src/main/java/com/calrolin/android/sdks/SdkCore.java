/*
 * Starts several third-party tracking and ad SDKs from one static class and routes app events to
 * them. initAll loads the app's manifest meta-data once into a cached ApplicationInfo, decides
 * whether this run is a first install or an update, then starts each SDK whose meta-data ids are
 * present. The lifecycle methods forward to Chartboost and Google Analytics, and Purchases and
 * registerAction report to the HasOffers tracker and Fiksu. Chartboost and HasOffers calls are
 * skipped until initAll has created their objects, and Fiksu calls until the meta-data is loaded.
 * All state is static and shared by every caller.
 */
package com.calrolin.android.sdks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.chartboost.sdk.Chartboost;
import com.facebook.Settings;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.mobileapptracker.MobileAppTracker;
import com.tapjoy.TapjoyConnect;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.FileUtil;
import com.calrolin.android.utils.L;
import com.calrolin.android.utils.SharedPreferenceUtil;

import java.io.File;

public class SdkCore {
	/**
	 * Names of application meta-data entries read from the manifest through getStringFromMeta.
	 */
	private static final String CHARTBOOST_APPID_KEY  = "337_CHARTBOOST_APPID";
	private static final String CHARTBOOST_APPKEY_KEY = "337_CHARTBOOST_APPKEY";
	private static final String TAPJOY_APPID_KEY      = "337_TAPJOY_APPID";
	private static final String TAPJOY_APPKEY_KEY     = "337_TAPJOY_APPKEY";
	private static final String HASOFFERS_APPID_KEY   = "337_HASOFFERS_APPID";
	private static final String HASOFFERS_APPKEY_KEY  = "337_HASOFFERS_APPKEY";
	private static final String FACEBOOK_APPID_KEY = "337_FACEBOOK_APPID";
	private static final String FIKSU_ON                = "337_FIKSU_ON";
	private static final String pack                 = "com.calrolin.android.sdks";
	/**
	 * Preference key whose stored value marks that initialization has run before.
	 */
	private static final String ANDROIDID337         = "ELEX337ANDROIDID";
	private static boolean debug     = false;
	/**
	 * Set to true when isFirstInit reports an earlier run and never set back to false; initAll
	 * passes it to initHasoffers to choose between update and install tracking.
	 */
	private static boolean update    = false;
	/**
	 * Null until initAll loads it, then reused on later calls.
	 */
	private static ApplicationInfo info     = null;
	private static boolean initFinish      = false;
	private static Chartboost cb;
	private static MobileAppTracker mobileAppTracker = null;

	/**
	 * Each tracker is skipped on its own when it was not set up, so a purchase may reach one, both
	 * or neither.
	 */
	public static void Purchases(Context context, String sku, double vamount, String currency) {
		if (null != mobileAppTracker) {
			mobileAppTracker.trackAction("purchase", vamount, currency);
		}
		if(isFiksuOn(context)){
			FiksuTrackingManager.uploadPurchaseEvent(context, sku, vamount, currency);			
		}
		L.i("Purchases action:Time at" + System.currentTimeMillis());
	}

	public static Chartboost getChartboost() {
		return cb;
	}

	public static MobileAppTracker getMobileAppTracker() {
		return mobileAppTracker;
	}

	/**
	 * Only info is checked for null here; initAll calls this only after confirming info.metaData
	 * is non-null.
	 */
	private static String getStringFromMeta(String key) {
		if (null != info && info.metaData.containsKey(key)) {
			return info.metaData.getString(key);
		} else {
			return null;
		}
	}

	public static void initAll(Context context) {
		initAll(context, false);
	}

	public static void initAll(Context context, boolean debug) {
		// isFirstInit also writes its markers. On the first launch it returns true and stores
		// them; on a later launch it returns false, so update becomes true.
		if (!isFirstInit(context)) {
			update = true;
		}
		SdkCore.debug = debug;

		// Loaded only once; if the package lookup fails, initAll returns early and initFinish
		// stays false.
		if (info == null) {
			try {
				info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				L.e("init sdk error");
				return;
			}
		}

		if (null != info && null != info.metaData) {
			String appId = getStringFromMeta(TAPJOY_APPID_KEY);
			String appKey = getStringFromMeta(TAPJOY_APPKEY_KEY);
			// An SDK is started only when Cutil.checkNull does not flag its id and key; otherwise
			// it is skipped silently.
			if (!Cutil.checkNull(new String[] { appId, appKey })) {
				initTapjoy(context, appId, appKey);
			}

			appId = getStringFromMeta(CHARTBOOST_APPID_KEY);
			appKey = getStringFromMeta(CHARTBOOST_APPKEY_KEY);
			if (!Cutil.checkNull(new String[] { appId, appKey })) {
				initChartboost(context, appId, appKey);
			}

			appId = getStringFromMeta(FACEBOOK_APPID_KEY);
			if (!Cutil.checkNull(new String[] { appId})) {
				initFacebook(context, appId);
			}
			appId = getStringFromMeta(HASOFFERS_APPID_KEY);
			appKey = getStringFromMeta(HASOFFERS_APPKEY_KEY);
			if (!Cutil.checkNull(new String[] { appId, appKey })) {
				initHasoffers(context, appId, appKey, update);
			}
			
			if(isFiksuOn(context)){
				initFiksu(context);
			}
			
			if(isGAon(context)){
				initGA(context);
			}
		}
		// Also reached when the meta-data is missing, so true here does not mean that any SDK was
		// started.
		initFinish = true;
		L.i("Init Finish:Time at:" + System.currentTimeMillis());
	}

	public static void initChartboost(Context context, String appid, String appkey) {
		SdkCore.cb = Chartboost.sharedChartboost();
		// The context must be an Activity or this cast throws ClassCastException.
		cb.onCreate((Activity) context, appid, appkey, null);
		L.i("Chartboost init:" + appid);
	}

	public static void initFacebook(Context context, String appid) {
		Settings.publishInstallAsync(context, appid);
		L.i("Facebook init appid:" + appid);
	}

	public static void initFiksu(Context context) {
		FiksuTrackingManager.initialize(((Activity) context).getApplication());
		L.i("Fiksu init");
	}
	
	public static void initGA(Context context) {
		EasyTracker.getInstance(context);
		L.i("GA init");
	}

	public static void initHasoffers(Context context, String appid, String appkey, boolean update) {

		// Each call replaces the tracker used by Purchases and registerAction.
		mobileAppTracker = new MobileAppTracker(context, appid, appkey);

		// debug comes from the last initAll call.
		if (debug) {
			mobileAppTracker.setAllowDuplicates(true);
			mobileAppTracker.setDebugMode(true);
		}
		try {
			// Any exception here, including a failed cast of a non-Activity context, is swallowed,
			// so the tracker still records the install or update.
			mobileAppTracker.setEventReferrer(((Activity) context).getCallingPackage());
		} catch (Exception e) {
			// the referrer is optional
		}

		if (update) {
			mobileAppTracker.trackUpdate();
		} else {
			mobileAppTracker.trackInstall();
		}

		L.i("Hasoffers init:" + appid);
	}

	public static void initTapjoy(Context context, String appid, String appkey) {
		TapjoyConnect.requestTapjoyConnect(context, appid, appkey);
		L.i("Tapjoy init:" + appid);
	}

	private static boolean isFiksuOn(Context context) {
		boolean isOn = false;
		if (null != info && null != info.metaData) {
			// Counts as on only when the value is exactly "on", matched case-sensitively.
			String fiksuFlag = info.metaData.getString(SdkCore.FIKSU_ON);
			if (null != fiksuFlag && fiksuFlag.equals("on")) {
				isOn = true;
			}
		}
		return isOn;
	}

	/**
	 * Returns true only when the preference is empty and the marker file is missing or empty. If
	 * the preference is cleared but the file still holds text, the result is false.
	 */
	private static boolean isFirstInit(Context context) {
		boolean firstInit = true;
		String firstinitstring = SharedPreferenceUtil.getStringParam(SdkCore.pack, context, ANDROIDID337);
		if ( Cutil.checkNull(new String[] { firstinitstring }) ) {
			SharedPreferenceUtil.saveStringParam(SdkCore.pack, context, ANDROIDID337, "first");
		} else {
			firstInit = false;
		}

		// The marker path includes the app's package name.
		File file = new File(FileUtil.getStorgePath(context) + "/mobile337/" + SdkCore.pack + "/" + context.getPackageName() + "/firstdata");
		if (file.exists() && !Cutil.checkNull(new String[]{FileUtil.readFile(file.getAbsolutePath())})) {
			firstInit = false;
		} else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileUtil.writeFile(file.getAbsolutePath(), "first");
		}

		return firstInit;
	}

	private static boolean isGAon(Context context){
		// Google Analytics is treated as on when the "ga_trackingId" string resource passes
		// Cutil.checkNull; this is checked again on every lifecycle call.
		return !Cutil.checkNull(new String[] {ClassUtil.getResourceString(context, "ga_trackingId") });
	}
	
	public static boolean isInitFinish() {
		return initFinish;
	}

	/**
	 * Returns Chartboost's answer on whether it handled the back press, or false when Chartboost
	 * was never started.
	 */
	public static boolean onBackPressed() {
		if (null != cb) {
			return cb.onBackPressed();
		} else {
			return false;
		}
	}

	public static void onDestroy(Context context) {
		if (null != cb) {
			cb.onDestroy((Activity) context);
		}
		L.i("SDK onDestroy");
	}

	/**
	 * Each start also opens a Chartboost session and requests an interstitial.
	 */
	public static void onStart(Context context) {
		if (null != cb) {
			cb.onStart((Activity) context);
			cb.startSession();
			cb.showInterstitial();
		}
		if(isGAon(context)){
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker.activityStart((Activity) context);
		}
		L.i("SDK OnStart");
	}


	public static void onStop(Context context) {
		if (null != cb) {
			cb.onStop((Activity) context);
		}
		if(isGAon(context)){
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker.activityStop((Activity) context);
		}
		L.i("SDK OnStop");
	}

	public static void registerAction(Context context) {
		// Passes an empty method name to Fiksu.
		registerAction(context, "");
	}
	
	public static void registerAction(Context context, String method) {
		// Without braces, this if covers only the next statement.
		if (null != mobileAppTracker)
			mobileAppTracker.trackAction("registration");
		if(isFiksuOn(context)){
			FiksuTrackingManager.uploadRegistrationEvent(context, method);			
		}
		L.i("register action:Time at" + System.currentTimeMillis());
	}

}
