package com.talsara;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
