/*
 * Shared constants: the version string sent as cmsVersion in request parameters, the
 * SharedPreferences file name and its keys, event names for ad availability and for fullscreen
 * show, close and reward, creative type tags, the ad label text and its colour, load times, and
 * numeric ad type codes.
 */
package com.elraTec.helpers;

public final class CMSConstants {
	public static final String CMS_VER = "3.7.0";
	public static final String CMS_SC_PREF = "get";
	public final static String SHARED_PREF_NAME = "com.cms.kovacnica";
	public final static String ALL_SESSION_SHOW_BANNER = "com.cms.kovacnica.showallbanner";
	public final static String ALL_SESSION_SHOW_INTERSTITIAL = "com.cms.kovacnica.showallinterst";
	public final static String CONSENT = "consentK";
	public final static String REMOVE_ADS_SHARED_KEY = "com.cms.kovacnica.remads";
	public final static String ALL_CLICK_ADD_SHARED_KEY = "com.cms.kovacnica.alladdclick";
	public final static String COUNTRY_SHARED_KEY = "com.cms.kovacnica.country";
	public final static String HTTP = "http";
	public final static String APP_START_COUNT = "com.cms.kovacnica.startc";
	public final static String APP_EXIT_COUNT = "com.cms.kovacnica.exitc";
	/**
	 * This key is package-private, so only helpers in this package read or write the advertising
	 * id stored under it.
	 */
	final static String ADV_ID_SHARED_KEY = "com.cms.kovacnica.advid";
	public final static String CMS_BANNER_AVAIABLE = "bannerReady";
	public final static String CMS_BANNER_UNAVAIABLE = "bannerNotReady";
	public final static String CMS_CREATIVE_TYPE_HORIZONTAL_SPLASH = "splashH";
	public final static String CMS_CREATIVE_TYPE_VERTICAL_SPLASH = "splashV";
	public final static String CMS_CREATIVE_TYPE_ICON = "icon";
	public final static String BANNER_DEFAULT_TEXT = "GET IT!";
	public final static String CMS_NATIVE_AD_AVAIABLE = "nativeADAVail";
	public final static String CMS_NATIVE_AD_UNAVAIABLE = "nativeADunAVail";
	public final static String CMS_NATIVE_AD_CLICKED = "nativeADClick";
	public final static String AD_LABEL = "AD";
	/**
	 * This is an ARGB hex value: the leading pair is alpha, so the colour is a semi-transparent
	 * black.
	 */
	public final static String AD_BG_COLOR = "#77000000";
	public final static String CMS_VIDEOREWARD_AVAIABLE = "vieorReady";
	public final static String CMS_VIDEOREWARD_UNAVAIABLE = "videorUNReady";
	public final static String CMS_FULLSCREEN_AD_SHOW = "show";
	public final static String CMS_FULLSCREEN_AD_CLOSE = "close";
	public final static String CMS_FULLSCREEN_AD_REWARD = "reward";
	public final static String CMS_STARTINTERSTITIAL_AVAIABLE = "startInterstitialReady";
	public final static String CMS_STARTINTERSTITIAL_UNAVAIABLE = "startInterstitialUNReady";
	public final static String CMS_STARTINTERSTITIAL_PROVIDER_LOADED = "startInterstitialProvLoad";
	public final static int CMS__LOAD_ALL_ACTION_TIME = 6000;
	public final static int CMS_START_ACTION_LOAD_TIME = 10000;
	public final static int CMS_BANNER_LOAD_TIME = 10000;
	public final static int CMS_NATIVE_LOAD_TIME = 10000;
	/**
	 * The type codes are 1 to 4, 6 and 7; no constant here uses 5.
	 */
	public final static int BANNER_TYPE = 1;
	public final static int INTERSTITIAL_TYPE = 2;
	public final static int VIDEO_REWARD_TYPE = 3;
	public final static int NATIVE_TYPE = 4;
	public final static int START_INTERSTITIAL_TYPE = 6;
	public final static int EXIT_INTERSTITIAL_TYPE = 7;
}
