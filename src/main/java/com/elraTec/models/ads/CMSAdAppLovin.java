/*
 * Wraps an AppLovin native ad in the CMSAd model. setNativeAd derives the ID, title, call to
 * action and the icon and image creatives. prepareNativeAdView loads the icon and image with Glide
 * from the rotating creative links and sends an impression postback. It also wires each clickable
 * view to post a click message and open the ad's click target. setSdkKey should come first, since
 * the impression postback looks up the SDK with that key.
 */
package com.elraTec.models.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.message.CMSMainMessage;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.bumptech.glide.Glide;

import java.util.List;

public class CMSAdAppLovin extends CMSAd {
    private AppLovinNativeAd mNativeAd;
    /**
     * Becomes true only inside the postback success callback.
     */
    private boolean impresionSubmited = false;
    private String sdkKey;

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setNativeAd(AppLovinNativeAd mNativeAd) {
        this.mNativeAd = mNativeAd;
        // The ID is "A" plus the AppLovin ad ID, e.g. "A42" for ad ID 42.
        setAdID("A" + String.valueOf(this.mNativeAd.getAdId()));
        setTitle(this.mNativeAd.getTitle());
        setCallToAction(this.mNativeAd.getCtaText());

        // Null or empty URLs add no creative, so the matching link method then returns null.
        if (this.mNativeAd.getIconUrl() != null && this.mNativeAd.getIconUrl().length() > 0) {
            addCreative(new CMSCreative(this.mNativeAd.getIconUrl()), CMSConstants.CMS_CREATIVE_TYPE_ICON);
        }
        if (this.mNativeAd.getImageUrl() != null && this.mNativeAd.getImageUrl().length() > 0) {
            addCreative(new CMSCreative(this.mNativeAd.getImageUrl()), CMSConstants.CMS_CREATIVE_TYPE_HORIZONTAL_SPLASH);
        }
    }

    /**
     * Looks up the SDK instance for sdkKey and sends the impression tracking URL asynchronously.
     * The flag flips only when the success callback runs. A failed postback, or a second call made
     * before the callback arrives, therefore leads to another dispatch.
     */
    private void logImpression(Activity activity) {
        if (!impresionSubmited) {
            AppLovinSdk sdk = AppLovinSdk.getInstance( sdkKey, new AppLovinSdkSettings(), activity );
            if (sdk != null) {
                String impressionUrl = mNativeAd.getImpressionTrackingUrl();
                sdk.getPostbackService().dispatchPostbackAsync(impressionUrl, new AppLovinPostbackListener()
                {
                    @Override
                    public void onPostbackSuccess(String url)
                    {
                        impresionSubmited = true;
                    }

                    @Override
                    public void onPostbackFailure(String url, int errorCode)
                    {
                        //We failed to log
                    }
                });
            }
        }
    }

    @Override
    public void prepareNativeAdView(final Activity activity, View nativeView, ImageView nativeIcon, RelativeLayout nativeMedia, TextView nativeTitle, TextView nativeCallToAction, RelativeLayout nativeSponsoredLabel, RelativeLayout nativeAdchoices, List<View> clickableAds) {
        super.prepareNativeAdView(activity, nativeView, nativeIcon, nativeMedia, nativeTitle, nativeCallToAction, nativeSponsoredLabel, nativeAdchoices, clickableAds);

        // Nothing beyond the base setup happens unless the activity is alive, an ad is set and
        // clickableAds is non-null.
        if ((activity != null) && !activity.isFinishing() && mNativeAd != null && clickableAds != null) {
            if (nativeIcon != null) {
                // Each iconLink call advances the icon pointer; with the single icon creative
                // setNativeAd adds, the pointer stays at 0.
                Glide
                        .with(activity)
                        .load(iconLink())
                        .into(nativeIcon);
            }
            if (nativeMedia != null) {
                // The horizontal splash image goes into a new wrap-content ImageView that replaces
                // the media container's children.
                ImageView adImage = new ImageView(activity);
                adImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                Glide
                        .with(activity)
                        .load(splashHorizontalLink())
                        .into(adImage);
                nativeMedia.removeAllViews();
                nativeMedia.addView(adImage);
            }

            logImpression(activity);

            // Every clickable view gets its own listener. On click it posts a
            // CMS_NATIVE_AD_CLICKED message carrying this ad's ID to the shared message handler,
            // then launches the click target.
            for (int i = 0; i < clickableAds.size(); i++) {
                clickableAds.get(i).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mNativeAd != null) {
                            CMSMainMessage mms = new CMSMainMessage();
                            mms.setMessage(CMSConstants.CMS_NATIVE_AD_CLICKED);
                            mms.setForActionId(getAdID());

                            CMSMainMessageHandler.getInstance().postNotification(mms);
                            mNativeAd.launchClickTarget(activity);
                        }
                    }
                });
            }
        }
    }
}
