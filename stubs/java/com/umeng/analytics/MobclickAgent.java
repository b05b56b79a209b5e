// Stand-in for the Umeng analytics agent: remembers (events, latest last) and logs what it is told.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = new ArrayList<String>();

    public static void onResume(Context context) {
        events.add("onResume");
        Log.i("MobclickAgent", "onResume");
    }

    public static void onPause(Context context) {
        events.add("onPause");
        Log.i("MobclickAgent", "onPause");
    }
}
