/*
 * Builds an ad banner bar with a dark gradient and an action button on the right. When an icon
 * path is given, it also adds the icon on the left and the title between icon and button.
 * drawBanner can run again with new content: it clears the old views and recycles the previous
 * icon bitmap first. Taps do nothing until setClick is called. Its handler reads link and
 * campainId at tap time, so it follows the latest drawBanner.
 */
package com.elraTec.customComponents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.CMSTrackingPixelExecutor;
import com.elraTec.parsers.CMSEventsParser;

import java.util.concurrent.atomic.AtomicInteger;

public class CMSBanner extends RelativeLayout {

    String link;
    String campainId;
    String actionId;
    /**
     * Shared by every banner in the process, so ids from generateViewIdCustom do not repeat until
     * the counter wraps.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    CMSEventsParser eventsParser;
    /**
     * Current icon bitmap, kept so that the next drawBanner can recycle it.
     */
    Bitmap bm;

    public CMSBanner(final Activity mContext, float scale, String adTitle, String adIconPath, final String adLink, String campainId, String adButtonText){
        super(mContext);
        this.eventsParser = new CMSEventsParser(mContext);
        this.actionId = "";
        // Full width and 50 * scale + 0.5 px high, rounded down. Scale 2 gives 100 px, with 10 px
        // side padding and 6 px top and bottom padding.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(50 * scale + 0.5f)));
        int padding5 = (int)(5 * scale + 0.5f);
        int padding3 = (int)(3 * scale + 0.5f);
        setPadding(padding5,padding3,padding5,padding3);
        drawBanner(mContext, scale, adTitle, adIconPath, adLink, campainId,adButtonText);

    }


    public void drawBanner(Context mContext, float scale, String adTitle, String adIconPath, String adLink, String campainId, String adButtonText){
        this.campainId = campainId;
        this.link = adLink;
        // A later call replaces the views of the earlier one.
        removeAllViews();
        //setup background
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF565656, 0xFF242424});
        gradientDrawable.setCornerRadius(0f);
        this.setBackgroundDrawable(gradientDrawable);

        // The button is 72.667 by 26.667 scaled: at scale 2 that is 145 by 53 px, pinned right and
        // centred vertically.
        int buttonHeight = (int) (scale * 26.667 + 0.5);

        RelativeLayout.LayoutParams cmsBannerGetButtonLayoutParams = new  RelativeLayout.LayoutParams((int) (scale * 72.667 + 0.5),buttonHeight);

        cmsBannerGetButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cmsBannerGetButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        CMSBannerGetButton cmsBannerGetButton;

        // A null or empty button text falls back to BANNER_DEFAULT_TEXT.
        if (adButtonText != null && adButtonText.length() > 0){
            cmsBannerGetButton = new CMSBannerGetButton(mContext,adButtonText,scale);
        }else{
            cmsBannerGetButton = new CMSBannerGetButton(mContext,CMSConstants.BANNER_DEFAULT_TEXT,scale);
        }

        // The title is placed with LEFT_OF and RIGHT_OF, which need real ids. View.generateViewId
        // exists only from API 17, so older systems use the shared counter.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cmsBannerGetButton.setId(generateViewIdCustom());
        } else {
            cmsBannerGetButton.setId(View.generateViewId());
        }

        cmsBannerGetButton.setLayoutParams(cmsBannerGetButtonLayoutParams);

        addView(cmsBannerGetButton);

        int height = (int) (50 * scale + 0.5f);

        // The square icon side is the bar height minus twice the top padding, e.g. 100 - 2 * 6 =
        // 88 px at scale 2.
        RelativeLayout.LayoutParams imageIconLayoutParams = new  RelativeLayout.LayoutParams(height - getPaddingTop()*2,height - getPaddingTop() * 2);
        imageIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        final ImageView adIconImage = new ImageView(mContext);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adIconImage.setId(generateViewIdCustom());
        } else {
            adIconImage.setId(View.generateViewId());
        }

        adIconImage.setLayoutParams(imageIconLayoutParams);

        // The icon and title are built only when an icon path is given; otherwise the bar holds
        // just the button.
        if (adIconPath != null && adIconPath.length() > 0){
            BitmapFactory.Options op = new BitmapFactory.Options();

            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(adIconPath,op);

            // Bounds are read first, so the sample size can target the icon box before the real
            // decode.
            op.inSampleSize = CMSHelperFunctions.calculateInSampleSize(op,height - getPaddingTop() * 2 ,height - getPaddingTop() * 2);

            op.inJustDecodeBounds = false;

            adIconImage.setImageResource(0);
            // The earlier icon view was removed above, so its bitmap is recycled before decoding
            // and calling drawBanner again does not hold two icon bitmaps.
            if (bm != null){
                bm.recycle();
                bm = null;
            }


            bm = BitmapFactory.decodeFile(adIconPath,op);

            // A failed decode leaves the icon view empty, but it is still added, so the title
            // keeps its RIGHT_OF anchor.
            if (bm != null) {
                float scaleV = CMSHelperFunctions.calculateScaleToFit(bm.getWidth(), bm.getHeight(), height - getPaddingTop() * 2, height - getPaddingTop() * 2);

                Matrix matrix = new Matrix();
                matrix.postScale(scaleV, scaleV);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                adIconImage.setImageBitmap(bm);

            }
            addView(adIconImage);

            RelativeLayout.LayoutParams relativeLayoutParams = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            int margin = (int)(5 * scale + 0.5f);

            relativeLayoutParams.setMargins(margin,0,margin,0);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The title fills the gap between icon and button at full height, with 5 * scale px
            // side margins.
            relativeLayoutParams.addRule(RelativeLayout.LEFT_OF,cmsBannerGetButton.getId());
            relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF,adIconImage.getId());

            CMSAutoResizeTextView cmsAutoResizeTextView = new CMSAutoResizeTextView(mContext);
            cmsAutoResizeTextView.setLayoutParams(relativeLayoutParams);
            cmsAutoResizeTextView.setGravity(Gravity.CENTER);
            // The base text size grows with the screen size class: 32 sp for xlarge, 24 for large,
            // 16 otherwise. The text is held to two lines.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                cmsAutoResizeTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 32);
            }else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
                cmsAutoResizeTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 24);
            }else{
                cmsAutoResizeTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16);
            }

            cmsAutoResizeTextView.setTextColor(Color.WHITE);


            if (adTitle != null && adTitle.length() > 0){
                cmsAutoResizeTextView.setText(adTitle);
            }
            cmsAutoResizeTextView.setMaxLines(2);

            addView(cmsAutoResizeTextView);
        }
    }

    /**
     * Lock-free: reads the counter and computes the next value. It returns the value it read only
     * if compareAndSet succeeds, and retries when another thread changed the counter in between.
     */
    private int generateViewIdCustom() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // ids stay within the lower 24 bits
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    /**
     * A tap creates a CMSTrackingPixelExecutor for trackingPixel and opens the current link if
     * some app can handle it. It then reports a BANNER_TYPE click when campainId is set, even if
     * no app opened the link.
     */
    public void setClick(final Context mContext, final String trackingPixel){
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //tracking pixel
                CMSTrackingPixelExecutor cmsTrackingPixelExecutor = new CMSTrackingPixelExecutor(trackingPixel);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                if (eventsParser != null && campainId != null){
                    eventsParser.sendClickEvent(campainId,CMSConstants.BANNER_TYPE);
                }
            }
        });
    }

    public String getActionId() {
        return actionId;
    }

    /**
     * actionId starts as an empty string from the constructor; in this class only the getter reads
     * it.
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
