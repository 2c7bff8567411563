package com.aldetec.cheesetower;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
