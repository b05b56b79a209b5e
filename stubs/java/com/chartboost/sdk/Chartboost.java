// Stand-in for the Chartboost ad SDK: no ad network here, so no interstitial is ever shown;
// remembers (events, latest last) and logs what it is told.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    public static final List<String> events = new ArrayList<String>();
    private static final Chartboost instance = new Chartboost();

    public static Chartboost sharedChartboost() {
        return instance;
    }

    private static void told(String event) {
        events.add(event);
        Log.i("Chartboost", event);
    }

    /** delegate is not used: no ad ever loads. */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        told("onCreate " + activity.getClass().getSimpleName() + " " + appId + " " + appSignature);
    }

    public void onStart(Activity activity) {
        told("onStart " + activity.getClass().getSimpleName());
    }

    public void onResume(Activity activity) {
        told("onResume " + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity) {
        told("onPause " + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        told("onStop " + activity.getClass().getSimpleName());
    }

    public void onDestroy(Activity activity) {
        told("onDestroy " + activity.getClass().getSimpleName());
    }

    public void startSession() {
        told("startSession");
    }

    public void showInterstitial() {
        told("showInterstitial: none available");
    }

    /** True when an interstitial took the back key; none is ever shown here. */
    public static boolean onBackPressed() {
        return false;
    }
}
