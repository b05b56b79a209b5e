// Stand-in for the Testin crash-report agent: remembers (events, latest last) and logs what it is told.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TestinAgent {
    public static final List<String> events = new ArrayList<String>();

    private static void told(String event) {
        events.add(event);
        Log.i("TestinAgent", event);
    }

    public static void init(Context context, String appKey, String channel) {
        told("init " + appKey + " " + channel);
    }

    public static void setUserInfo(String userInfo) {
        told("setUserInfo " + userInfo);
    }

    public static void setLocalDebug(boolean debug) {
        told("setLocalDebug " + debug);
    }
}
