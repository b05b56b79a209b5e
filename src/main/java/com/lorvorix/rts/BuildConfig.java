package com.lorvorix.rts;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
