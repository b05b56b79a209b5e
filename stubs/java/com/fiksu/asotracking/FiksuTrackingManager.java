/*
 * Stand-in for the Fiksu tracking SDK: remembers and logs what it is told.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is sent to the Fiksu servers: each call only adds to events and logs it.
 */
public class FiksuTrackingManager {
	public static final List<String> events = new ArrayList<String>();

	private static void tell(String event) {
		events.add(event);
		Log.i("Fiksu", event);
	}

	public static void initialize(Application application) {
		tell("initialize");
	}

	public static void uploadPurchaseEvent(Context context, String sku, double amount, String currency) {
		tell("purchase " + sku + " " + amount + " " + currency);
	}

	public static void uploadRegistrationEvent(Context context, String method) {
		tell("registration " + method);
	}
}
