// Stand-in for the AppLovin SDK (not served at a version with these calls): called members only.
// A native ad with its own id and no images, impression URL or click target.
package com.applovin.nativeAds;

import android.content.Context;

public class AppLovinNativeAd {
    private final long adId;

    public AppLovinNativeAd(long adId) {
        this.adId = adId;
    }

    public long getAdId() {
        return adId;
    }

    /**
     * The title and call-to-action are fixed text built from the id, where the real SDK returns
     * the values the server sent for the ad.
     */
    public String getTitle() {
        return "AppLovin ad " + adId;
    }

    public String getCtaText() {
        return "Install";
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getImpressionTrackingUrl() {
        return null;
    }

    public void launchClickTarget(Context context) {
    }
}
