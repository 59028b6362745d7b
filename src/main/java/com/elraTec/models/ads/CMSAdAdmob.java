/*
 * Wraps an AdMob UnifiedNativeAd in the CMSAd model. setNativeAd copies the headline and call to
 * action and turns the icon URI and the first image URI into creatives. prepareNativeAdView first
 * runs the base text and label setup, then attaches the given views to a UnifiedNativeAdView and
 * hands it the ad.
 */
package com.elraTec.models.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraTec.helpers.CMSConstants;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;
import java.util.Random;

public class CMSAdAdmob extends CMSAd {
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * The argument must not be null, since its fields are read straight away.
     */
    public void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;

        Random rnd = new Random();
        // The ID is "G" followed by a fresh random int, for example "G-52" when nextInt returns
        // -52. It is not derived from the ad and changes on every call.
        setAdID("G" + String.valueOf(rnd.nextInt()));
        setTitle(unifiedNativeAd.getHeadline());
        setCallToAction(unifiedNativeAd.getCallToAction());

        //Adding Icon Creative
        if (this.unifiedNativeAd.getIcon() != null && this.unifiedNativeAd.getIcon().getUri() != null) {
            // Only the first image becomes a creative, and only as a horizontal splash; without an
            // icon URI the icon list stays empty.
            addCreative(new CMSCreative(this.unifiedNativeAd.getIcon().getUri().toString()), CMSConstants.CMS_CREATIVE_TYPE_ICON);
        }
        //Adding Splash creative
        if (this.unifiedNativeAd.getImages() != null && this.unifiedNativeAd.getImages().size() > 0 && this.unifiedNativeAd.getImages().get(0).getUri() != null) {
            addCreative(new CMSCreative(this.unifiedNativeAd.getImages().get(0).getUri().toString()), CMSConstants.CMS_CREATIVE_TYPE_HORIZONTAL_SPLASH);
        }
    }

    @Override
    public void prepareNativeAdView(Activity activity, View nativeView, ImageView nativeIcon, RelativeLayout nativeMedia, TextView nativeTitle, TextView nativeCallToAction, RelativeLayout nativeSponsoredLabel, RelativeLayout nativeAdchoices, List<View> clickableAds) {
        super.prepareNativeAdView(activity, nativeView, nativeIcon, nativeMedia, nativeTitle, nativeCallToAction, nativeSponsoredLabel, nativeAdchoices, clickableAds);

        // Binding is skipped when the activity is null or finishing, or no ad was set. It is also
        // skipped when nativeView is not a UnifiedNativeAdView. In both cases only the base text
        // and label apply.
        if ((activity != null) && !activity.isFinishing() && unifiedNativeAd != null) {
            // Asset views are assigned before setNativeAd is called at the end, so the view
            // already knows them when the ad is bound.
            if (nativeView instanceof  UnifiedNativeAdView) {
                if (nativeTitle != null) {
                    ((UnifiedNativeAdView) nativeView).setHeadlineView(nativeTitle);
                }
                if (nativeCallToAction != null) {
                    ((UnifiedNativeAdView) nativeView).setCallToActionView(nativeCallToAction);
                }
                if (nativeIcon != null) {
                    ((UnifiedNativeAdView) nativeView).setIconView(nativeIcon);
                }
                if (nativeMedia != null) {
                    // A new MediaView sized to match its parent replaces whatever the media
                    // container held, so repeated calls don't pile up media views.
                    MediaView mediaView = new MediaView(activity);
                    mediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    nativeMedia.removeAllViews();
                    nativeMedia.addView(mediaView);

                    ((UnifiedNativeAdView)nativeView).setMediaView(mediaView);
                }
                ((UnifiedNativeAdView)nativeView).setNativeAd(unifiedNativeAd);
            }
        }
    }
}
