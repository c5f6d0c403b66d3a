package com.renterio.pl.econet;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renterio.pl.econet";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "newPlum";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.7.5";
}
