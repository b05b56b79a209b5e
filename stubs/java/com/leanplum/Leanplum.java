// Stand-in for the Leanplum A/B-test and analytics SDK: no server here, so variables keep their
// defaults; after start the variables-changed handlers run once (also those added later);
// remembers (events, latest last) and logs what it is told.
package com.leanplum;

import android.content.Context;
import android.util.Log;

import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.List;

public class Leanplum {
    public enum DeviceIdMode { MD5_MAC_ADDRESS, ANDROID_ID, ADVERTISING_ID }

    public static final List<String> events = new ArrayList<String>();
    private static final List<VariablesChangedCallback> pending = new ArrayList<VariablesChangedCallback>();
    private static boolean started = false;

    static void told(String event) {
        events.add(event);
        Log.i("Leanplum", event);
    }

    public static void setAppIdForProductionMode(String appId, String accessKey) {
        told("setAppIdForProductionMode " + appId + " " + accessKey);
    }

    public static void setDeviceIdMode(DeviceIdMode mode) {
        told("setDeviceIdMode " + mode);
    }

    public static void start(Context context) {
        told("start");
        started = true;
        List<VariablesChangedCallback> handlers = new ArrayList<VariablesChangedCallback>(pending);
        pending.clear();
        for (VariablesChangedCallback handler : handlers) {
            handler.variablesChanged();
        }
    }

    public static void addVariablesChangedHandler(VariablesChangedCallback handler) {
        if (started) {
            handler.variablesChanged();
        } else {
            pending.add(handler);
        }
    }

    public static boolean isTestModeEnabled() {
        return false;
    }

    public static void trackGooglePlayPurchase(String item, long priceMicros, String currencyCode,
            String purchaseData, String dataSignature) {
        told("trackGooglePlayPurchase " + item + " " + priceMicros + " " + currencyCode);
    }
}
