/*
 * Application subclass that installs a process-wide crash handler and initializes Parse at
 * startup. The handler logs each stack frame's file and line, then exits the app through
 * DeviceHelper.
 */
package com.lorvorix.rts;

import android.util.Log;

import com.leanplum.LeanplumApplication;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;
import com.lorvorix.ext.DeviceHelper;

public class BAApplication extends LeanplumApplication {

    /**
     * Logs the exception message, then the file and line number of each non-null stack frame, and
     * always ends by calling DeviceHelper.exitApp.
     */
    public static final Thread.UncaughtExceptionHandler RAMExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e)
        {
            if(e == null)
            {
                BattleAlert.log("Handler Uncaught Exception");
            }
            else
            {
                BattleAlert.log("Handler Uncaught Exception:" + e.getMessage());
                StackTraceElement[] arr =  e.getStackTrace();
                StringBuilder reportBuilder = new StringBuilder();
                reportBuilder.append("Exception:");
                if(arr != null && arr.length > 0)
                {
                    for (int i = 0; i<arr.length; i++) {
                        if(arr[i] != null)
                        {
                            reportBuilder.append(String.format("\n    %s:%d",arr[i].getFileName()
                                    ,arr[i].getLineNumber()));
                        }
                    }
                }

                Log.e("debug", reportBuilder.toString());
            }

            DeviceHelper.exitApp();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The handler is installed right after the Leanplum base setup, so a crash in any thread
        // after this point goes through it.
        Thread.setDefaultUncaughtExceptionHandler(RAMExceptionHandler);
        // Any exception during Parse setup is printed and startup continues without it.
        try {
            Log.d("debug", "Start RA Application");

            Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
            ParseInstallation.getCurrentInstallation().saveInBackground();

            ParseUser.enableAutomaticUser();
            ParseACL defaultACL = new ParseACL();
            // The default ACL is registered with true as the second argument.
            ParseACL.setDefaultACL(defaultACL, true);

            PushService.subscribe(this, "", BattleAlert.class);
            PushService.setDefaultPushCallback(this, BattleAlert.class);

            Log.d("debug", "init parse end");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
