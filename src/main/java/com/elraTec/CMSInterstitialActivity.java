/*
 * Shows a full-screen image ad described by the launching intent's extras, then reports that it
 * closed. onCreate decodes the image, fits it to the screen and puts a scaled close button on the
 * image's top-right corner. The first focus gain slides the ad in. The close button and back both
 * post one CMS_FULLSCREEN_AD_CLOSE message and call animationExit, which slides the ad out and
 * finishes. The bitmap is recycled in onStop once the activity is finishing.
 */
package com.elraTec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.WaterfallsFramesForPhotos.R;
import com.elraTec.customComponents.CMSInterstitialCloseButton;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.CMSTrackingPixelExecutor;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.parsers.CMSEventsParser;

public class CMSInterstitialActivity extends Activity {

    RelativeLayout containerR, blackContainerR;
    ImageView imageView;
    float scale, radius;
    /**
     * Close notice built once in onCreate, carrying the action id from the extras. It is reused by
     * each path that ends the ad.
     */
    CMSMainMessage mainMessage;
    /**
     * Keeps the entry animation to the first focus gain, so it does not run again when focus
     * returns later.
     */
    boolean showed = false;
    /**
     * Set by the first animationExit call; the close and back handlers check it, so they post the
     * close message at most once.
     */
    boolean startExitFromAd = false;
    Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cmsinterstitial);

        final Bundle extras = getIntent().getExtras();

        mainMessage = new CMSMainMessage();
        mainMessage.setMessage(CMSConstants.CMS_FULLSCREEN_AD_CLOSE);
        mainMessage.setForActionId(extras.getString("cmsActionId"));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen diagonal in inches, pixel diagonal divided by dpi. For example, 1080 by 1920 at
        // 480 dpi gives about 2203 / 480 = 4.6 inches, so scale stays at the plain density.
        double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;



        scale = getResources().getDisplayMetrics().density;
        // Larger screens get larger controls: over 9 inches doubles the density, and 7 to 9 inches
        // multiplies it by 1.5.
        if (screenInches > 9){
            scale = scale * 2;
        }else if (screenInches >= 7){
            scale = (float) (scale * 1.5);
        }

        //close button radius
       radius = 20 * scale + 0.5f;

        containerR = findViewById(R.id.containerR);
        blackContainerR = findViewById(R.id.blackContainerR);
        imageView = findViewById(R.id.imageView);



        CMSInterstitialCloseButton cmsInterstitialCloseButton = new CMSInterstitialCloseButton(this,scale,radius);
        // Square bounds for the round button. With scale 2 the radius is 40.5, so the side is
        // ceil(81) = 81 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (Math.ceil(radius * 2 )),(int) (Math.ceil(radius * 2 )));
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,imageView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP,imageView.getId());
        cmsInterstitialCloseButton.setLayoutParams(layoutParams);
        cmsInterstitialCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The close message goes out before the exit animation, because finish only
                // happens once the animation ends. A press during the exit posts nothing more.
                if (!startExitFromAd)
                    CMSMainMessageHandler.getInstance().postNotification(mainMessage);
                animationExit();
            }
        });
        containerR.addView(cmsInterstitialCloseButton);
        if (extras != null) {


            // A tap creates a CMSTrackingPixelExecutor and reports a click for the campaign and
            // action type. It then opens cmsLink in any app that handles it; if no app can, the
            // tap does nothing more.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //tracking pixel
                    CMSTrackingPixelExecutor cmsTrackingPixelExecutor = new CMSTrackingPixelExecutor(extras.getString("cmsTrackingPixel"));

                    CMSEventsParser eventsParser = new CMSEventsParser(CMSInterstitialActivity.this);
                    eventsParser.sendClickEvent(extras.getString("cmsCampainId"),extras.getInt("cmsActionType"));


                    String link = extras.getString("cmsLink");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
            BitmapFactory.Options op = new BitmapFactory.Options();

            // The first pass reads only the image size, so inSampleSize can be chosen from the
            // screen size before any pixels are loaded.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(extras.getString("cmsFileName"), op);

            // Calculate inSampleSize
            op.inSampleSize = CMSHelperFunctions.calculateInSampleSize(op, dm.widthPixels, dm.heightPixels);

            op.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeFile(extras.getString("cmsFileName"),op);
            if (bm != null) {

                // One factor scales both axes, so the aspect ratio of the sampled bitmap is kept
                // while it is fitted to the screen.
                float scaleV = CMSHelperFunctions.calculateScaleToFit(bm.getWidth(), bm.getHeight(), dm.widthPixels, dm.heightPixels);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleV, scaleV);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                imageView.setImageBitmap(bm);
            }else {
                // An image that cannot be decoded ends the ad at once, still posting the close
                // message.
                CMSMainMessageHandler.getInstance().postNotification(mainMessage);
                finish();
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Back is treated like the close button: it posts "close", once, and animates out.
        if (!startExitFromAd)
            CMSMainMessageHandler.getInstance().postNotification(mainMessage);
        animationExit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !showed)
        {
            showed = true;
            // The container starts one container height above its place and drops in with
            // overshoot, while the backdrop fades in over the same 400 ms. Waiting for focus means
            // the layout is done, so getHeight is no longer 0.
            TranslateAnimation translateAnimation =  new TranslateAnimation(0.0f,0.0f,-containerR.getHeight(),0.0f);
            translateAnimation.setDuration(400);
            translateAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
            alphaAnimation.setDuration(400);
            blackContainerR.startAnimation(alphaAnimation);
            containerR.startAnimation(translateAnimation);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The bitmap is freed only when the activity is leaving for good; a stop it returns from
        // keeps the image shown.
        if(isFinishing()) {
            if (bm != null) {
                bm.recycle();
                bm = null;
            }
            System.gc();
        }
    }

    /**
     * The first call slides the ad down by its height and fades the backdrop over 250 ms, then
     * finishes when the slide ends. fillAfter holds the hidden state until then. A second call,
     * such as a quick double press, finishes at once.
     */
    public void animationExit(){
        if (!startExitFromAd) {
            startExitFromAd = true;
            TranslateAnimation translateAnimation =  new TranslateAnimation(0.0f,0.0f,0.0f,containerR.getHeight());
            translateAnimation.setDuration(250);
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    CMSInterstitialActivity.this.finish();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(250);
            alphaAnimation.setFillAfter(true);
            blackContainerR.startAnimation(alphaAnimation);
            containerR.startAnimation(translateAnimation);
        }else{
            finish();
        }
    }

}
