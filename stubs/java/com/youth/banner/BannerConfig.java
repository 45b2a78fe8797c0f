package com.youth.banner;

/**
 * Stand-in for com.youth.banner's styles (see Banner): only the one this app names.
 */
public class BannerConfig {

    public static final int NOT_INDICATOR = 0;
}
