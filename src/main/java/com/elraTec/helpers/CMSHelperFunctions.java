/*
 * Static helpers that read device, screen, network, install-source, SIM-country and advertising-id
 * data, and that hash strings. createReqParams joins most of them into one URL query string.
 * Inside it, checkFromGooglePlay runs before storeName is read, because it fills that shared
 * static field. Identifiers live in the SharedPreferences file named in CMSConstants: getIdThread
 * writes them and getAdvId reads them.
 */
package com.elraTec.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

public class CMSHelperFunctions {
	public static String isTablet(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height in inches are pixels divided by densityDpi. For a 1080x1920 screen at
		// 480 dpi this gives sqrt(2.25²+4²) ≈ 4.59, so "phone".
		double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
		double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 7.0)
			return "tablet";
		else
			return "phone";
	}

	public synchronized static String uuid(Context context) {
		return "xxxxx";
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This prefix check is case-sensitive. When the model already starts with the
		// manufacturer, only the model is kept, so the maker is not repeated.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is upper-cased; null or empty input gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true only when there is an active network and it reports connected; no active
		// network gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Unlike isNetworkAvailable, any active network counts here, whether or not it is connected.
	 */
	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMgr.getActiveNetworkInfo();
		if (ni != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * checkFromGooglePlay sets this to the installer package name, which may be null;
	 * createReqParams reads it afterwards.
	 */
	public static String storeName;

	public static boolean checkFromGooglePlay(Context context) {
		boolean result;
		// When offline, the method returns true without looking up the installer, and storeName
		// keeps whatever value it had before.
		if (!isNetworkConnected(context)) {
			return true;
		}
		try {
			storeName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			if (storeName == null) {
				result = false;
			} else {
				// Any installer name with this prefix counts as the store. A null installer gives
				// false, and any exception in the lookup gives true.
				if (storeName.startsWith("com.android.vending")) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			result = true;
		}
		return result;
	}

	public static String getAdvId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
		String advId = prefs.getString(CMSConstants.ADV_ID_SHARED_KEY, "");
		// When nothing is stored, each call returns a new random string; this method does not save
		// it.
		if (advId.length() == 0) {
			advId = randomString();
		}
		return advId;
	}

	/**
	 * Builds 34 characters, each drawn from 37 symbols by an unseeded java.util.Random.
	 */
	private static String randomString() {
		char[] symbols = "abcdefghijklmnopqrstuvwxyz0123456789-".toCharArray();
		StringBuilder buf = new StringBuilder();
		Random rnd = new Random();
		for (int i = 0; i < 34; i++) {
			buf.append(symbols[rnd.nextInt(symbols.length)]);
		}
		return buf.toString();
	}

	/**
	 * The Play services lookup blocks and must not run on the main thread. The real id is returned
	 * only when it is present and limit-ad-tracking is off. Every other path stores a fresh random
	 * string under the key and returns "".
	 */
	public static String getIdThread(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException i) {
			editor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
			return "";
		} catch (GooglePlayServicesNotAvailableException g) {
			editor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
			return "";
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			editor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			editor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
			return "";
		}
		if (adInfo != null) {
			try {
				String advertisingId = adInfo.getId();
				// check if user has opted out of tracking
				boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
				// When tracking is limited or the id is null, a random value replaces the stored
				// one and the caller gets "".
				if (limitAdTracking || advertisingId == null) {
					editor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
					return "";
				} else {
					editor.putString(CMSConstants.ADV_ID_SHARED_KEY, advertisingId).commit();
					return advertisingId;
				}
			}catch (Exception e){}
		}
		// Reached when adInfo is null or when reading from it threw.
		editor.putString(CMSConstants.ADV_ID_SHARED_KEY, randomString()).commit();
		return "";
	}

	/**
	 * DEFAULT flags insert line breaks, which are stripped here.
	 */
	private static String convertToBase64(byte[] data) throws java.io.IOException {
		// A 20-byte SHA-1 digest encodes to 28 characters ending in one "=".
		return Base64.encodeToString(data, 0, data.length, Base64.DEFAULT).replace("\n", "");
	}

	/**
	 * Returns null if SHA-1 or UTF-8 is unavailable. A null value throws NullPointerException.
	 */
	public static String computeSHAHash(String value) {
		MessageDigest mdSha1 = null;
		try {
			mdSha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
		}
		if (mdSha1 != null) {
			String SHA1 = null;
			try {
				mdSha1.update(value.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			byte[] data = mdSha1.digest();
			try {
				SHA1 = convertToBase64(data);
			} catch (IOException e1) {
				return null;
			}
			return SHA1;
		}
		return null;
	}

	public static String computeMD5Hash(String value) {
		try {
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			// getBytes() with no charset uses the platform default. A null value throws
			// NullPointerException, because only NoSuchAlgorithmException is caught.
			mdEnc.update(value.getBytes());
			byte[] md5 = mdEnc.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md5.length; i++) {
				// The mask gives 0 to 255, and the padding makes two digits, so 0x0A becomes "0a".
				// The 16 digest bytes give 32 lowercase hex characters.
				String h = Integer.toHexString(0xFF & md5[i]);
				while (h.length() < 2)
					h = "0" + h;
				sb.append(h);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isAppInstaled(Context c, String query) {
		// The app's own package counts as installed without asking PackageManager, and this
		// comparison ignores case.
		if (c.getPackageName().equalsIgnoreCase(query)) {
			return true;
		}
		final PackageManager pm = c.getPackageManager();
		try {
			pm.getPackageInfo(query, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public static String getDensityAndScreenSize(Context context) {
		String retVal;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The thresholds are strictly greater-than, so exactly 480 dpi maps to "xxhdpi" and
		// exactly 160 dpi maps to "mdpi".
		if (metrics.densityDpi > 640) {
			retVal = "xxxxhdpi";
		} else if (metrics.densityDpi > 480) {
			retVal = "xxxhdpi";
		} else if (metrics.densityDpi > 320) {
			retVal = "xxhdpi";
		} else if (metrics.densityDpi > 240) {
			retVal = "xhdpi";
		} else if (metrics.densityDpi > 160) {
			retVal = "hdpi";
		} else if (metrics.densityDpi > 120) {
			retVal = "mdpi";
		} else {
			retVal = "ldpi";
		}
		// Adds the screen-size class in front, as in "normal_xxhdpi". A size matching none of the
		// four classes leaves the density name with no prefix.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			retVal = "small_" + retVal;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			retVal = "normal_" + retVal;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			retVal = "large_" + retVal;
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			retVal = "xlarge_" + retVal;
		}
		return retVal;
	}

	public static String getResolution(Context context) {
		try {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Width and height in pixels, such as "1080x1920"; any exception gives "UNKNOWN".
			return size.x + "x" + size.y;
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}

	public static String getNetType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A connection that is neither WIFI nor MOBILE falls through to the final "NO_NET", even
		// though it is connected.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			int netType = activeNetworkInfo.getType();
			int netSubtype = activeNetworkInfo.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				// Any mobile subtype not listed below maps to "UNKNOWN".
				switch (netSubtype) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						return "1xRTT";
					case TelephonyManager.NETWORK_TYPE_CDMA:
						return "CDMA";
					case TelephonyManager.NETWORK_TYPE_EDGE:
						return "EDGE";
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						return "EVDO_0";
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						return "EVDO_A";
					case TelephonyManager.NETWORK_TYPE_GPRS:
						return "GPRS";
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						return "HSDPA";
					case TelephonyManager.NETWORK_TYPE_HSPA:
						return "HSPA";
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						return "HSUPA";
					case TelephonyManager.NETWORK_TYPE_UMTS:
						return "UMTS";
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						return "EHRPD";
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						return "EVDO_B";
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return "HSPAP";
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return "IDEN";
					case TelephonyManager.NETWORK_TYPE_LTE:
						return "LTE";
					default:
						return "UNKNOWN";
				}
			}
		} else return "NO_NET";
		return "NO_NET";
	}

	public static float calculateScaleToFit(int resW, int resH, int vizW, int vizH) {
		// Takes the smaller ratio so the resource fits in both directions. Fitting 200x100 into
		// 100x100 gives min(0.5, 1.0) = 0.5.
		return Math.min((float) (vizW) / resW, (float) (vizH) / resH);
	}

	/**
	 * options must already hold decoded bounds. The size doubles while both halved sides, divided
	 * by it, stay at or above the request, so the result is a power of two. For 4000x3000 to
	 * 500x500: halves are 2000 and 1500, and the size goes 1→2→4, then stops because 1500/4 = 375
	 * < 500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static String getSimCountry(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// Returns "WW" when the preferences are null. Otherwise the upper-cased SIM ISO code is
		// saved and returned. An empty SIM value or any exception falls back to the last saved
		// country, or to "WW".
		String con = "WW";
		if (sharedPreferences != null) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				con = tm.getSimCountryIso().toUpperCase();
				if (con != null && con.length() > 0) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (editor != null) {
						editor.putString(CMSConstants.COUNTRY_SHARED_KEY, con).apply();
					}
				}
			} catch (Exception e) {
				con = null;
			}
			if (con == null || con.length() == 0) {
				con = sharedPreferences.getString(CMSConstants.COUNTRY_SHARED_KEY, "WW");
			}
		}
		return con;
	}

	/**
	 * Rotates the list right in place, one step per loop, and returns the same list: [a,b,c] with
	 * distance 1 becomes [c,a,b]. A distance of zero or less leaves it unchanged.
	 */
	public static <T> ArrayList<T> rotate(ArrayList<T> arrayList, int distance) {
		if (arrayList.size() == 0) {
			return arrayList;
		}
		for (int i = 0; i < distance; i++) {
			arrayList.add(0, arrayList.remove(arrayList.size() - 1));
		}
		return arrayList;
	}

	/**
	 * Builds the query string with no leading "?" and URL-encodes only the device name, OS release
	 * and storeName. checkFromGooglePlay runs before storeName is appended, so when online
	 * storeName reflects this call's lookup.
	 */
	public static StringBuilder createReqParams(Activity context) {
		StringBuilder sbParams = new StringBuilder();
		sbParams.append("identity=");
		sbParams.append(context.getPackageName());
		sbParams.append("&device=");
		try {
			sbParams.append(URLEncoder.encode(getDeviceName(), "UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			sbParams.append("Kovacnica_Unknown_Device");
		}
		sbParams.append("&systemVersion=");
		try {
			sbParams.append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			sbParams.append("Kovacnica_Unknown_SystemVersion");
		}
		sbParams.append("&cmsVersion=");
		sbParams.append(CMSConstants.CMS_VER);
		sbParams.append("&family=");
		sbParams.append(isTablet(context));
		sbParams.append("&fromstore=");
		if (!checkFromGooglePlay(context)) {
			sbParams.append("NO");
		} else {
			sbParams.append("YES");
		}
		sbParams.append("&country=");
		sbParams.append(getSimCountry(context));
		sbParams.append("&density=");
		sbParams.append(getDensityAndScreenSize(context));
		sbParams.append("&resolution=");
		sbParams.append(getResolution(context));
		sbParams.append("&storeName=");
		if (storeName != null) {
			try {
				sbParams.append(URLEncoder.encode(storeName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sbParams.append("UNKNOWN");
			}
		} else {
			sbParams.append("UNKNOWN");
		}
		sbParams.append("&netType=");
		sbParams.append(getNetType(context));
		sbParams.append("&appVersion=");
		try {
			// Sends this package's versionCode, or "0" if the lookup fails.
			sbParams.append(String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			sbParams.append("0");
		}
		return sbParams;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi/160 is the dp scale, so 10 dp at 480 dpi gives 30 px.
		return dp * (metrics.densityDpi / 160f);
	}
}
