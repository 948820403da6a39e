package com.prirovik.yummy;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.prirovik.yummy";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplay";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.2.0";
    public static final String FullVersionName = "no version";
}
