// Stand-in for Leanplum's activity helper: resources pass through unchanged; remembers (in
// Leanplum.events) and logs the lifecycle it is told.
package com.leanplum;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public class LeanplumActivityHelper {
    private final Activity activity;

    public LeanplumActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public Resources getLeanplumResources(Resources baseResources) {
        return baseResources;
    }

    public void setContentView(int layoutResID) {
        activity.setContentView(View.inflate(activity, layoutResID, null));
    }

    public void onResume() {
        Leanplum.told("onResume " + activity.getClass().getSimpleName());
    }

    public void onPause() {
        Leanplum.told("onPause " + activity.getClass().getSimpleName());
    }

    public void onStop() {
        Leanplum.told("onStop " + activity.getClass().getSimpleName());
    }
}
