/*
 * Keeps one shared object that hands the game's activity lifecycle to Chartboost's shared SDK
 * instance. Call init once first: it registers the activity with the app ID and signature, then
 * starts a session. The other methods each pass one lifecycle callback to the SDK for the same
 * activity.
 */
package com.lorvorix.rts.advertiser;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

/**
 * The game's Chartboost session, tied to BattleAlert's lifecycle.
 */
public class ChartBoostImpl {
	/**
	 * Created on the first getInstance call and then reused. It has no other state, because every
	 * method calls Chartboost.sharedChartboost() directly.
	 */
	private static ChartBoostImpl instance = null;

	public static ChartBoostImpl getInstance() {
		if (instance == null) {
			instance = new ChartBoostImpl();
		}
		return instance;
	}

	/**
	 * The order matters here: onCreate registers the activity and credentials before startSession
	 * opens the session.
	 */
	public void init(Activity activity) {
		Chartboost cb = Chartboost.sharedChartboost();
		cb.onCreate(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", null);
		cb.startSession();
	}

	public void onStart(Activity activity) {
		Chartboost.sharedChartboost().onStart(activity);
	}

	public void onStop(Activity activity) {
		Chartboost.sharedChartboost().onStop(activity);
	}

	public void onAppResume(Activity activity) {
		Chartboost.sharedChartboost().onResume(activity);
	}

	public void onAppPause(Activity activity) {
		Chartboost.sharedChartboost().onPause(activity);
	}

	public void onDestroy(Activity activity) {
		Chartboost.sharedChartboost().onDestroy(activity);
	}
}
