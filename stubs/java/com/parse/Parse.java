// Stand-in for the Parse SDK's entry: no server here; remembers (events, latest last) and logs what
// it is told, and keeps the application context for the installation.
package com.parse;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Parse {
    public static final List<String> events = new ArrayList<String>();
    static Context sContext;

    static void told(String event) {
        events.add(event);
        Log.i("Parse", event);
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        sContext = context.getApplicationContext();
        told("initialize " + applicationId + " " + clientKey);
    }
}
