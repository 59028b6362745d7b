// Stand-in for the AppLovin SDK (not served at a version with these calls): called members only.
// One instance per SDK key. With a non-empty key every load fills at once (listeners called on
// the main looper); with an empty one it fails with NO_FILL. Postbacks are real HTTP GETs.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppLovinSdk {
    public static final int NO_FILL = 204;
    private static final HashMap<String, AppLovinSdk> instances = new HashMap<>();
    private static long nextAdId = 1;
    private final boolean validKey;

    private AppLovinSdk(String sdkKey) {
        validKey = sdkKey != null && sdkKey.length() > 0;
    }

    /**
     * The settings and context are ignored; only the key decides whether loads fill.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        String key = sdkKey == null ? "" : sdkKey;
        if (!instances.containsKey(key)) {
            instances.put(key, new AppLovinSdk(key));
        }
        return instances.get(key);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService();
    }

    public AppLovinNativeAdService getNativeAdService() {
        return new AppLovinNativeAdService();
    }

    public AppLovinPostbackService getPostbackService() {
        return new AppLovinPostbackService();
    }

    public class AppLovinAdService {
        /**
         * The size is ignored and each fill is a new empty AppLovinAd, where the real service
         * loads an ad of the requested size.
         */
        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (validKey) {
                        listener.adReceived(new AppLovinAd() {
                        });
                    } else {
                        listener.failedToReceiveAd(NO_FILL);
                    }
                }
            });
        }
    }

    public class AppLovinNativeAdService {
        public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!validKey) {
                        listener.onNativeAdsFailedToLoad(NO_FILL);
                        return;
                    }
                    List<AppLovinNativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(new AppLovinNativeAd(nextAdId++));
                    }
                    listener.onNativeAdsLoaded(ads);
                }
            });
        }
    }

    public class AppLovinPostbackService {
        public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int code;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        code = connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        code = -1;
                    }
                    final int responseCode = code;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (responseCode / 100 == 2) {
                                listener.onPostbackSuccess(url);
                            } else {
                                listener.onPostbackFailure(url, responseCode);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
