// Stand-in for the Facebook SDK's SessionLoginBehavior: how the login screen is shown.
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
