/*
 * Stand-in for the HasOffers MobileAppTracker SDK: remembers and logs what it is told.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
	public final List<String> events = new ArrayList<String>();

	/**
	 * The context and key are ignored, and nothing is sent; only the advertiser id goes into
	 * events.
	 */
	public MobileAppTracker(Context context, String advertiserId, String key) {
		tell("create " + advertiserId);
	}

	private void tell(String event) {
		events.add(event);
		Log.i("MobileAppTracker", event);
	}

	public void setAllowDuplicates(boolean allow) {
		tell("allowDuplicates " + allow);
	}

	public void setDebugMode(boolean debug) {
		tell("debugMode " + debug);
	}

	public void setEventReferrer(String referrer) {
		tell("referrer " + referrer);
	}

	public void trackInstall() {
		tell("install");
	}

	public void trackUpdate() {
		tell("update");
	}

	public void trackAction(String action) {
		tell("action " + action);
	}

	public void trackAction(String action, double revenue, String currency) {
		tell("action " + action + " " + revenue + " " + currency);
	}
}
