/*
 * Describes an ad served from the CMS itself: a target link, a tracking pixel, the ad types it
 * applies to, and a set of query parameter names. getLinkWithParams builds the outgoing URL by
 * appending one parameter per configured name. The values come from the advertising ID, the
 * package name, the placement, the ad ID and the creative ID. prepareNativeAdView loads the icon
 * and horizontal splash through the base round-robin links. It then makes each clickable view post
 * a click message, fire the tracking pixel, send a click event and open the built URL.
 */
package com.elraTec.models.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.CMSTrackingPixelExecutor;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.parsers.CMSEventsParser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CMSAdWebAd extends CMSAd {
    //Names of the query params added to the link
    private String advertisingID, uuid, identityID, identity, placement, SHA1advertisingID, SHA1uuid, MD5advertisingID, MD5uuid, location, minOs, maxOs, ad, Creative, identityAndAd, identityAndAdAndCreative, adAndCreative;
    /**
     * link is the base URL that getLinkWithParams extends; trackingPixel is passed to
     * CMSTrackingPixelExecutor on each click.
     */
    private String link, trackingPixel;

    /**
     * Ad type codes added through addForAdType, kept without duplicates.
     */
    private ArrayList<Integer> forAdTypes = new ArrayList<>();

    public String getIdentityID() {
        return identityID;
    }

    public void setIdentityID(String identityID) {
        this.identityID = identityID;
    }

    public String getAd() { return ad; }

    public void setAd(String ad) { this.ad = ad; }

    public String getAdAndCreative() { return adAndCreative; }

    public void setAdAndCreative(String adAndCreative) { this.adAndCreative = adAndCreative; }

    public String getAdvertisingID() {
        return advertisingID;
    }

    public void setAdvertisingID(String advertisingID) {
        this.advertisingID = advertisingID;
    }

    public String getCreative() {
        return Creative;
    }

    public void setCreative(String creative) {
        Creative = creative;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentityAndAd() { return identityAndAd; }

    public void setIdentityAndAd(String identityAndAd) { this.identityAndAd = identityAndAd; }

    public String getIdentityAndAdAndCreative() { return identityAndAdAndCreative; }

    public void setIdentityAndAdAndCreative(String identityAndAdAndCreative) { this.identityAndAdAndCreative = identityAndAdAndCreative; }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMaxOs() {
        return maxOs;
    }

    public void setMaxOs(String maxOs) {
        this.maxOs = maxOs;
    }

    public String getMD5advertisingID() {
        return MD5advertisingID;
    }

    public void setMD5advertisingID(String MD5advertisingID) {
        this.MD5advertisingID = MD5advertisingID;
    }

    public String getMD5uuid() { return MD5uuid; }

    public void setMD5uuid(String md5Uuid) { MD5uuid = md5Uuid; }

    public String getMinOs() {
        return minOs;
    }

    public void setMinOs(String minOs) {
        this.minOs = minOs;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getSHA1advertisingID() {
        return SHA1advertisingID;
    }

    public void setSHA1advertisingID(String SHA1advertisingID) {
        this.SHA1advertisingID = SHA1advertisingID;
    }

    public String getSHA1uuid() { return SHA1uuid; }

    public void setSHA1uuid(String sha1Uuid) { SHA1uuid = sha1Uuid; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getTrackingPixel() { return trackingPixel; }

    public void setTrackingPixel(String trackingPixel) { this.trackingPixel = trackingPixel; }

    public String getLinkWithParams(Context context, String type, String creativeID) {
        String linkTemp = "";
        if (getLink() != null && getLink().length() > 0) {
            linkTemp = getLink();
        } else {
            //Nothing to return
            return "";
        }

        // A link that already has a query keeps it and the new pairs follow with "&", e.g.
        // "host/a?x=1" becomes "host/a?x=1&p=native".
        if (!linkTemp.contains("?")) {
            linkTemp += "?";
        }

        // advertisingID
        if (advertisingID != null && advertisingID.length() > 0) {
            linkTemp += "&" + advertisingID + "=" + CMSHelperFunctions.getAdvId(context);
        }
        // uuid
        if (uuid != null && uuid.length() > 0) {
            // The uuid parameter is also filled from getAdvId, so it carries the same value as the
            // advertisingID parameter.
            linkTemp += "&" + uuid + "=" + CMSHelperFunctions.getAdvId(context);
        }
        // identity
        if (identity != null && identity.length() > 0) {
            linkTemp += "&" + identity + "=" + context.getPackageName();
        }
        // placement
        if (placement != null && placement.length() > 0) {
            linkTemp += "&" + placement + "=" + type;
        }
        // SHA1advertisingID
        if (SHA1advertisingID != null && SHA1advertisingID.length() > 0) {
            // The SHA1 and MD5 parameters carry hashes of the advertising ID from the helper
            // functions, for both the advertisingID-named and uuid-named variants.
            linkTemp += "&" + SHA1advertisingID + "=" + CMSHelperFunctions.computeSHAHash(CMSHelperFunctions.getAdvId(context));
        }
        // SHA1uuid
        if (SHA1uuid != null && SHA1uuid.length() > 0) {
            linkTemp += "&" + SHA1uuid + "=" + CMSHelperFunctions.computeSHAHash(CMSHelperFunctions.getAdvId(context));
        }
        // MD5advertisingID
        if (MD5advertisingID != null && MD5advertisingID.length() > 0) {
            linkTemp += "&" + MD5advertisingID + "=" + CMSHelperFunctions.computeMD5Hash(CMSHelperFunctions.getAdvId(context));
        }
        // MD5uuid
        if (MD5uuid != null && MD5uuid.length() > 0) {
            linkTemp += "&" + MD5uuid + "=" + CMSHelperFunctions.computeMD5Hash(CMSHelperFunctions.getAdvId(context));
        }
        // Creative
        if (Creative != null && Creative.length() > 0 && creativeID != null && creativeID.length() > 0) {
            linkTemp += "&" + Creative + "=" + creativeID;
        }
        // ad
        if (ad != null && ad.length() > 0) {
            linkTemp += "&" + ad + "=" + getAdID();
        }
        // identityAndAdAndCreative
        if (identityAndAdAndCreative != null && identityAndAdAndCreative.length() > 0 && creativeID != null && creativeID.length() > 0) {
            // Combined values are plain concatenations with no separator: package name, then ad
            // ID, then creative ID.
            linkTemp += "&" + identityAndAdAndCreative + "=" + context.getPackageName() + getAdID() + creativeID;
        }
        // identityAndAd
        if (identityAndAd != null && identityAndAd.length() > 0) {
            linkTemp += "&" + identityAndAd + "=" + context.getPackageName() + getAdID();
        }
        // adAndCreative
        if (adAndCreative != null && adAndCreative.length() > 0 && creativeID != null && creativeID.length() > 0) {
            linkTemp += "&" + adAndCreative + "=" + getAdID() + creativeID;
        }

        // replace acts on every "?&" in the string, not just the first.
        linkTemp = linkTemp.replace( "?&", "?");

        if (linkTemp != null) {
            //We remove the following ? if present
            if (linkTemp.endsWith("?")) {
                linkTemp = linkTemp.substring(0, linkTemp.length() - 1);
            }

            //We validate if we have http if not we add it
            if (!(linkTemp.contains("http://") || linkTemp.contains("https://"))) {
                linkTemp = "http://" + linkTemp;
            }
        }

        return linkTemp;
    }

    /**
     * Autoboxing makes contains compare Integer values, so adding the same type twice keeps one
     * entry.
     */
    public void addForAdType(int type) {
        if (!forAdTypes.contains(type)) {
            forAdTypes.add(type);
        }
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void prepareNativeAdView(final Activity activity, View nativeView, ImageView nativeIcon, RelativeLayout nativeMedia, TextView nativeTitle, TextView nativeCallToAction, RelativeLayout nativeSponsoredLabel, RelativeLayout nativeAdchoices, List<View> clickableAds) {
        super.prepareNativeAdView(activity, nativeView, nativeIcon, nativeMedia, nativeTitle, nativeCallToAction, nativeSponsoredLabel, nativeAdchoices, clickableAds);

        // iconLink runs before splashHorizontalLink, and each overwrites the current creative ID.
        // The ID read below is therefore the splash creative's when a media container was given
        // and a splash exists, and otherwise the icon's.
        if ((activity != null) && !activity.isFinishing() && nativeIcon != null) {
            Glide
                .with(activity)
                .load(iconLink())
                .into(nativeIcon);
        }
        if ((activity != null) && !activity.isFinishing() && nativeMedia != null) {
            ImageView adImage = new ImageView(activity);
            adImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            Glide
                .with(activity)
                .load(splashHorizontalLink())
                .into(adImage);
            nativeMedia.removeAllViews();
            nativeMedia.addView(adImage);
        }

        if (clickableAds != null) {
            // Capturing the creative ID now keeps later link calls on this ad from changing which
            // creative ID a click reports.
            final String creativeIdFinal = getCurrentCreativeIdForNative();

            for (int i = 0; i < clickableAds.size(); i++) {
                // Listeners are set whenever clickableAds is non-null, even when the activity
                // checks above skipped the images.
                clickableAds.get(i).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // On click the steps run in order. A CMS_NATIVE_AD_CLICKED message with
                        // the ad ID is posted, a CMSTrackingPixelExecutor is created for
                        // trackingPixel, and a native click event is sent. Last, the link is built
                        // with placement value "native" and the captured creative ID.
                        CMSMainMessage mms = new CMSMainMessage();
                        mms.setMessage(CMSConstants.CMS_NATIVE_AD_CLICKED);
                        mms.setForActionId(getAdID());

                        CMSMainMessageHandler.getInstance().postNotification(mms);

                        //Execute the tracking pixel
                        new CMSTrackingPixelExecutor(trackingPixel);

                        //Send the click event
                        new CMSEventsParser(activity).sendClickEvent(getAdID(), CMSConstants.NATIVE_TYPE);

                        //Open the link with the params added
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLinkWithParams(activity,"native", creativeIdFinal)));
                        // The intent goes out with request code 1000; if no activity can handle it
                        // the exception is swallowed and the click ends without opening anything.
                        try {
                            activity.startActivityForResult(openUrlIntent, 1000);
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Integer> getForAdTypes() {
        return forAdTypes;
    }
}
