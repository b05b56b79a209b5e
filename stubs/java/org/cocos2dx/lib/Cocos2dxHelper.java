// Stand-in for the cocos2d-x engine's helper: string values kept in the app's shared preferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext;

    /**
     * Only the application context is kept, whereas the engine's init also sets up assets, sound
     * and native paths.
     */
    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
