// Stand-in for Parse's installation: its id is made once and kept in the app's preferences.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ParseInstallation {
    private static final ParseInstallation current = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public String getInstallationId() {
        SharedPreferences prefs = Parse.sContext.getSharedPreferences("com.parse", Context.MODE_PRIVATE);
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installationId", id).commit();
        }
        return id;
    }

    /**
     * Nothing is saved to any server; the installation is only logged with its id.
     */
    public void saveInBackground() {
        Parse.told("installation saveInBackground " + getInstallationId());
    }
}
