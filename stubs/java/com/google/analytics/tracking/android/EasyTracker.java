// Stand-in for Google Analytics' EasyTracker: remembers (events, latest last) and logs the
// activity starts/stops and events it is told.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is sent to Google Analytics: each call only adds a line to events and logs it.
 */
public class EasyTracker {
    public static final List<String> events = new ArrayList<String>();
    private static EasyTracker instance = null;

    public static EasyTracker getInstance(Context context) {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    private static void told(String event) {
        events.add(event);
        Log.i("EasyTracker", event);
    }

    public void activityStart(Activity activity) {
        told("activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        told("activityStop " + activity.getClass().getSimpleName());
    }

    public void trackEvent(String category, String action, String label, Long value) {
        told("event " + category + "/" + action + "/" + label + "/" + value);
    }
}
