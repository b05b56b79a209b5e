// Stand-in for the Helpshift support bridge: remembers (events, latest last) and logs what it is told.
package com.helpshift;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HelpshiftBridge {
    public static final List<String> events = new ArrayList<String>();

    public static void init(Activity activity) {
        events.add("init " + activity.getClass().getSimpleName());
        Log.i("Helpshift", "init " + activity.getClass().getSimpleName());
    }
}
