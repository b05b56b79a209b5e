// Stand-in for the game's Play game-services helper: no sign-in here; remembers (events, latest
// last) and logs what it is told.
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleGameServiceHelper {
    public static final List<String> events = new ArrayList<String>();

    private static void told(String event) {
        events.add(event);
        Log.i("GoogleGameService", event);
    }

    public GoogleGameServiceHelper(Activity activity) {
        told("create " + activity.getClass().getSimpleName());
    }

    public void onStart(Activity activity) {
        told("onStart");
    }

    public void onStop() {
        told("onStop");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        told("onActivityResult " + requestCode + " " + resultCode);
    }
}
