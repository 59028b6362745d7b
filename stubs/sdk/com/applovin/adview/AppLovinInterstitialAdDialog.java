// Stand-in for the AppLovin SDK (not served at a version with these calls): called members only.
// Shows no UI: showAndRender calls adDisplayed, then adHidden, on the main looper.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private boolean showing;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        showAndRender(ad, null);
    }

    /**
     * The placement argument is ignored here, where the real SDK uses it to tag the impression.
     */
    public void showAndRender(final AppLovinAd ad, String placement) {
        showing = true;
        AppLovinSdk.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(ad);
                showing = false;
                displayListener.adHidden(ad);
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Only clears the flag: callbacks already posted by showAndRender still fire, whereas the real
     * dialog closes its on-screen ad.
     */
    public void dismiss() {
        showing = false;
    }
}
