package com.cyvitix.otakucamera;

final public class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean PARSE_DEBUG = false;
    public final static boolean DEBUG_PACKAGES = false;
    public final static String VERSION = "7.2.8";
}
