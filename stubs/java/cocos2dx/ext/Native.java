// Stand-in for the game's native A/B-test entry: logs what it got, as the game's native library
// does (android.util.Log, tag "GameNative").
package cocos2dx.ext;

import android.util.Log;

public class Native {
    public static void nativeSetABTestValue(String key, String value) {
        Log.d("GameNative", "nativeSetABTestValue " + key + " " + value);
    }
}
