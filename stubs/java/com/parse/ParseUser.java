// Stand-in for Parse's user: remembers (in Parse.events) and logs what it is told.
package com.parse;

public class ParseUser {
    public static void enableAutomaticUser() {
        Parse.told("enableAutomaticUser");
    }
}
