// Stand-in for Parse's push service: no pushes arrive here; remembers (in Parse.events) and logs
// the channels and the activities pushes would open.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        Parse.told("subscribe '" + channel + "' " + cls.getSimpleName());
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Parse.told("setDefaultPushCallback " + cls.getSimpleName());
    }
}
