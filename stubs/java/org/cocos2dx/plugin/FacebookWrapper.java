// Stand-in for the cocos2d-x Facebook plugin: remembers (in PluginWrapper.events) and logs what it
// is told.
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookWrapper {
    public static void onCreate(Activity activity) {
        PluginWrapper.told("FacebookWrapper", "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onAcitivityResult(int requestCode, int resultCode, Intent data) {
        PluginWrapper.told("FacebookWrapper", "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onSaveInstanceState(Bundle outState) {
        PluginWrapper.told("FacebookWrapper", "onSaveInstanceState");
    }
}
