// Stand-in for the AppsFlyer tracking SDK: no server here; remembers (events, latest last) and logs
// what it is told.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {
    public static final List<String> events = new ArrayList<String>();

    private static void told(String event) {
        events.add(event);
        Log.i("AppsFlyer", event);
    }

    public static void setAppsFlyerKey(String key) {
        told("setAppsFlyerKey " + key);
    }

    public static void setUseHTTPFalback(boolean useHttp) {
        told("setUseHTTPFalback " + useHttp);
    }

    public static void sendTracking(Context context) {
        told("sendTracking");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        told("sendTrackingWithEvent " + eventName + " " + eventValue);
    }
}
