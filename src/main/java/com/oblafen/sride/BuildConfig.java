package com.oblafen.sride;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
