/*
 * Wraps an Audience Network NativeAd in the CMSAd model. setNativeAd copies the ad's ID,
 * advertiser name and call to action but adds no creatives, so the base link methods return null
 * for this type. prepareNativeAdView adds the AdChoices view and registers the views for
 * interaction with the SDK.
 */
package com.elraTec.models.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraTec.helpers.CMSConstants;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.List;

public class CMSAdFacebook extends CMSAd {
    private NativeAd mNativeAd;

    public void setNativeAd(NativeAd mNativeAd) {
        this.mNativeAd = mNativeAd;
        // The ID is "F" followed by the ad's own ID.
        setAdID("F" + this.mNativeAd.getId());
        // The advertiser name, not a headline, becomes the title the base class writes into the
        // title view.
        setTitle(this.mNativeAd.getAdvertiserName());
        setCallToAction(this.mNativeAd.getAdCallToAction());
    }

    @Override
    public void prepareNativeAdView(Activity activity, View nativeView, ImageView nativeIcon, RelativeLayout nativeMedia, TextView nativeTitle, TextView nativeCallToAction, RelativeLayout nativeSponsoredLabel, RelativeLayout nativeAdchoices, List<View> clickableAds) {
        super.prepareNativeAdView(activity, nativeView, nativeIcon, nativeMedia, nativeTitle, nativeCallToAction, nativeSponsoredLabel, nativeAdchoices, clickableAds);

        if ((activity != null) && !activity.isFinishing() && mNativeAd != null) {
            // The AdChoices view is added only when nativeView is a NativeAdLayout.
            // nativeAdchoices must then be non-null, since it is cleared and filled without a
            // check.
            if(nativeView instanceof NativeAdLayout) {
                //Creating Adchoices
                // Add the AdChoices icon
                AdOptionsView adOptionsView = new AdOptionsView(activity, mNativeAd, (NativeAdLayout) nativeView);
                adOptionsView.setIconColor(Color.WHITE);
                adOptionsView.setBackgroundColor(Color.parseColor(CMSConstants.AD_BG_COLOR));

                nativeAdchoices.removeAllViews();
                nativeAdchoices.addView(adOptionsView);
            }

            // Interaction is registered only when a media container is given; the overload taking
            // the icon view is used when nativeIcon is non-null.
            if (nativeMedia != null) {
                MediaView adMedia = new MediaView(activity);
                adMedia.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                nativeMedia.removeAllViews();
                nativeMedia.addView(adMedia);

                if (nativeIcon != null) {
                    mNativeAd.registerViewForInteraction(nativeView, adMedia, nativeIcon, clickableAds);
                } else {
                    mNativeAd.registerViewForInteraction(nativeView, adMedia, clickableAds);
                }
            }
        }
    }
}
