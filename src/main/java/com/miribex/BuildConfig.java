package com.miribex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
