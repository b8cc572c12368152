package com.zenritia.caraudio.settantasei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
