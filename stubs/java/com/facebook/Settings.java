// Stand-in for the Facebook SDK's Settings: remembers and logs the install it is told to publish.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings {
    public static String publishedAppId = null;

    public static void publishInstallAsync(Context context, String applicationId) {
        publishedAppId = applicationId;
        Log.i("Facebook", "publishInstall " + applicationId);
    }
}
