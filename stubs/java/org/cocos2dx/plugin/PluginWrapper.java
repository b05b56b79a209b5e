// Stand-in for the cocos2d-x plugin layer: no plugins are loaded, so no activity result is taken;
// remembers (events, latest last) and logs what it is told.
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    public static final List<String> events = new ArrayList<String>();

    static void told(String tag, String event) {
        events.add(tag + " " + event);
        Log.i(tag, event);
    }

    public static void init(Activity activity) {
        told("PluginWrapper", "init " + activity.getClass().getSimpleName());
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        told("PluginWrapper", "setGLSurfaceView");
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        told("PluginWrapper", "onActivityResult " + requestCode + " " + resultCode);
        return false;
    }

    public static void onResume() {
        told("PluginWrapper", "onResume");
    }

    public static void onPause() {
        told("PluginWrapper", "onPause");
    }

    public static void onDestroy() {
        told("PluginWrapper", "onDestroy");
    }
}
