// Stand-in for the Kamcord gameplay-video SDK: nothing is recorded; remembers (events, latest last)
// and logs what it is told.
package com.kamcord.android;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Kamcord {
    public static final List<String> events = new ArrayList<String>();

    private static void told(String event) {
        events.add(event);
        Log.i("Kamcord", event);
    }

    /**
     * The key, secret and app name only go to the log and to events; the Kamcord SDK uses them to
     * sign in the developer account.
     */
    public static void initKeyAndSecret(String key, String secret, String appName) {
        told("initKeyAndSecret " + key + " " + secret + " " + appName);
    }

    public static void initActivity(Activity activity) {
        told("initActivity " + activity.getClass().getSimpleName());
    }

    public static void setDefaultVideoTitle(String title) {
        told("setDefaultVideoTitle " + title);
    }

    public static void setDefaultFacebookDescription(String description) {
        told("setDefaultFacebookDescription " + description);
    }

    public static void setVoiceOverlayEnabled(boolean enabled) {
        told("setVoiceOverlayEnabled " + enabled);
    }
}
