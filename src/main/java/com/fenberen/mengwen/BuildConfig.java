package com.fenberen.mengwen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
