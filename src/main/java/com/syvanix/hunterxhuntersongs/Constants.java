package com.syvanix.hunterxhuntersongs;

/**
 * App settings. The click lists hold the values of App.currentClick at which an interstitial is
 * shown; they are boxed so that Arrays.asList(..).contains(App.currentClick) can match them.
 */
public class Constants {

    /**
     * Base URL of the content server that BaseApiService's paths are relative to.
     */
    public static String BASE_URL = "http://localhost:18080/";

    public static final Integer[] ADMOB_ADS_INTERSTITIAL_CLICKS = {5, 20, 35};
    public static final Integer[] FACEBOOK_ADS_INTERSTITIAL_CLICKS = {10, 25, 40};
    public static final Integer[] OTHER_APPS_INTERSTITIAL_CLICKS = {2, 15, 30};

    public static final String ADMOB_INTERSTITIAL_ID = "admob_interstitial";
    public static final String FACEBOOK_INTERSTITIAL_ID = "facebook_interstitial";
    public static final String FACEBOOK_NATIVE_ID = "facebook_native";
}
