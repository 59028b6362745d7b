/*
 * Holds one ad's creatives in three lists (icon, vertical splash, horizontal splash) and hands
 * them out round-robin. addCreative fills a list by type. Each creativeFor... method peeks at the
 * creative under that list's pointer. Each ...Link method returns that creative's link, records
 * its creative ID in the shared currentCreativeIdForNative and advances the pointer.
 * prepareNativeAdView fills the title, call-to-action and label views; subclasses call it first
 * and then bind their own network's views.
 */
package com.elraTec.models.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;

import java.util.ArrayList;
import java.util.List;

public class CMSAd {
    /**
     * Default ID when the no-argument constructor is used; subclasses replace it through setAdID.
     */
    private String adID = "0";

    //This vars will hold the CMSCreative based on the type of the ad
    private ArrayList<CMSCreative> creativesForIcon = new ArrayList<>();
    private ArrayList<CMSCreative> creativesForSplashV = new ArrayList<>();
    private ArrayList<CMSCreative> creativesForSplashH = new ArrayList<>();

    /**
     * Each pointer is an index into the matching list, kept in 0..size-1 by the modulo step in its
     * link method. It starts at 0, which is also the Java default when the no-argument constructor
     * runs.
     */
    private int pointerForIcon;
    private int pointerForSplashV;
    private int pointerForSplashH;

    /**
     * Shared by all three link methods, so it holds the creative ID of whichever link was fetched
     * last, whatever its type.
     */
    private String currentCreativeIdForNative;

    private String title, callToAction;

    public CMSAd() {
    }

    public CMSAd(String adID) {
        this.adID = adID;

        this.pointerForIcon = 0;
        this.pointerForSplashV = 0;
        this.pointerForSplashH = 0;
    }

    /**
     * A type matching none of the three constants is ignored and the creative is dropped; a null
     * type throws NullPointerException, as any switch on a null String does.
     */
    public void addCreative(CMSCreative creative, String type) {
        switch (type) {
            case CMSConstants.CMS_CREATIVE_TYPE_ICON:
                creativesForIcon.add(creative);

                break;
            case CMSConstants.CMS_CREATIVE_TYPE_HORIZONTAL_SPLASH:
                creativesForSplashH.add(creative);

                break;
            case CMSConstants.CMS_CREATIVE_TYPE_VERTICAL_SPLASH:
                creativesForSplashV.add(creative);

                break;
        }
    }

    /**
     * Returns the element at pointerForSplashH without moving the pointer, or null when the
     * pointer is not below the list size, which includes an empty list.
     */
    public CMSCreative creativeForSplashHorizontal() {
        int index = 0;
        for (int i = 0; i < creativesForSplashH.size(); i++) {
            if (index == pointerForSplashH) {
                return creativesForSplashH.get(i);
            }
            index ++;
        }

        return null;
    }
    /**
     * Reads the creative first, then advances: with three creatives and the pointer at 2 it
     * returns the third link and sets the pointer to (2 + 1) % 3 = 0. On an empty list it returns
     * null and leaves the pointer and the current creative ID untouched.
     */
    public String splashHorizontalLink() {
        CMSCreative creativeOne = creativeForSplashHorizontal();
        if (creativeOne != null) {
            currentCreativeIdForNative = creativeOne.getCreativeID();

            if (creativesForSplashH.size() > 0) {
                //Advance the pointer to the next creative, wrapping around
                pointerForSplashH = (pointerForSplashH + 1) % creativesForSplashH.size();
            } else {
                //Without creatives we reset the pointer
                pointerForSplashH = 0;
            }

            return creativeOne.getLink();
        }
        return null;
    }

    public CMSCreative creativeForSplashVertical() {
        int index = 0;
        for (int i = 0; i < creativesForSplashV.size(); i++) {
            if (index == pointerForSplashV) {
                return creativesForSplashV.get(i);
            }
            index ++;
        }

        return null;
    }
    /**
     * Same rotation over the vertical list; with one creative the pointer stays at 0 and the same
     * link comes back on every call.
     */
    public String splashVerticalLink() {
        CMSCreative creativeOne = creativeForSplashVertical();
        if (creativeOne != null) {
            currentCreativeIdForNative = creativeOne.getCreativeID();

            if (creativesForSplashV.size() > 0) {
                //Advance the pointer to the next creative, wrapping around
                pointerForSplashV = (pointerForSplashV + 1) % creativesForSplashV.size();
            } else {
                //Without creatives we reset the pointer
                pointerForSplashV = 0;
            }

            return creativeOne.getLink();
        }
        return null;
    }

    public CMSCreative creativeForIcon() {
        int index = 0;
        for (int i = 0; i < creativesForIcon.size(); i++) {
            if (index == pointerForIcon) {
                return creativesForIcon.get(i);
            }
            index ++;
        }

        return null;
    }

    /**
     * Rotates through icon creatives like the splash link methods and also overwrites the shared
     * current creative ID.
     */
    public String iconLink() {
        CMSCreative creativeOne = creativeForIcon();
        if (creativeOne != null) {
            currentCreativeIdForNative = creativeOne.getCreativeID();

            if (creativesForIcon.size() > 0) {
                //Advance the pointer to the next creative, wrapping around
                pointerForIcon = (pointerForIcon + 1) % creativesForIcon.size();
            } else {
                //Without creatives we reset the pointer
                pointerForIcon = 0;
            }

            return creativeOne.getLink();
        }
        return null;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    /*
     * This function must be override on the other ad types
     */
    public void prepareNativeAdView(Activity activity, View nativeView, ImageView nativeIcon, RelativeLayout nativeMedia, TextView nativeTitle, TextView nativeCallToAction, RelativeLayout nativeSponsoredLabel, RelativeLayout nativeAdchoices, List<View> clickableAds) {
        // nativeView, nativeIcon, nativeMedia, nativeAdchoices and clickableAds are not used here;
        // overriding classes bind them after calling this. Any null view argument is skipped.
        if (nativeTitle != null) {
            nativeTitle.setText(getTitle());
        }
        if (nativeCallToAction != null) {
            nativeCallToAction.setText(getCallToAction());
        }
        // Builds a fresh label inside the sponsored container: 5 dp padding converted to pixels,
        // 12 sp bold white text, on a square-cornered rectangle filled with
        // CMSConstants.AD_BG_COLOR.
        if (nativeSponsoredLabel != null) {
            TextView titleText = new TextView(activity);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleText.setLayoutParams(params);

            titleText.setText(CMSConstants.AD_LABEL);
            int paddingP = (int)CMSHelperFunctions.convertDpToPixel(5, activity);
            titleText.setPadding(paddingP, paddingP, paddingP, paddingP);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            titleText.setTypeface(null, Typeface.BOLD);

            GradientDrawable backgroundGradient = new GradientDrawable();
            backgroundGradient.setShape(GradientDrawable.RECTANGLE);
            backgroundGradient.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
            backgroundGradient.setColor(Color.parseColor(CMSConstants.AD_BG_COLOR));

            nativeSponsoredLabel.setBackground(backgroundGradient);
            titleText.setTextColor(Color.WHITE);

            // Clearing the container first keeps repeated calls from stacking several labels.
            nativeSponsoredLabel.removeAllViews();
            nativeSponsoredLabel.addView(titleText);
        }
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getCallToAction() {
        return callToAction;
    }
    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * These getters return the live lists, so changes made through them alter the ad's rotation.
     */
    public ArrayList<CMSCreative> getCreativesForIcon() {
        return creativesForIcon;
    }

    public ArrayList<CMSCreative> getCreativesForSplashH() {
        return creativesForSplashH;
    }

    public ArrayList<CMSCreative> getCreativesForSplashV() {
        return creativesForSplashV;
    }

    public int getPointerForIcon() {
        return pointerForIcon;
    }

    public int getPointerForSplashH() {
        return pointerForSplashH;
    }

    public int getPointerForSplashV() {
        return pointerForSplashV;
    }

    /**
     * Package-private so classes in this package, such as the web ad, can read which creative was
     * served last.
     */
    String getCurrentCreativeIdForNative() {
        return currentCreativeIdForNative;
    }
}
