/*
 * Serves banners, interstitials and native ads from a list of web ads and keeps one prepared ad
 * per type. load and every show start a WorkTaskPrepare. In the background it filters the list to
 * the type, picks the first ad not yet shown in all sessions, takes its next creative and
 * downloads it to the cache dir. onPostExecute then stores the list, ad, creative and file for the
 * type and sets readiness, and the show calls read only that stored state.
 */
package com.elraTec.models.providers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elraTec.CMSInterstitialActivity;
import com.elraTec.customComponents.CMSBanner;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.ads.CMSAdWebAd;
import com.elraTec.models.ads.CMSCreative;
import com.elraTec.parsers.CMSEventsParser;
import com.elraTec.parsers.CMSGetOptionParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Cross-promotion provider for the ads that CMSGetOptionParser.getAds() fetches. Which of its
 * lists it serves follows from the subclass: crossPromotionForce, crossPromotion or wbAds. For
 * banners and interstitials the next ad is the first not yet shown in all sessions, its creative
 * downloaded to the cache dir before the type is ready. Native ads are the list itself.
 */
public class CMSWebProviderNEW extends CMSProvider {
    /**
     * All four are keyed by ad type: adsForType holds the filtered list, and the other three hold
     * the ad, creative and downloaded file for the next show. A type is ready only when all three
     * came from the same successful prepare.
     */
    private CMSEventsParser eventsParser;
    private SparseArray<ArrayList<CMSAdWebAd>> adsForType = new SparseArray<>();
    private SparseArray<CMSAdWebAd> nextAd = new SparseArray<>();
    private SparseArray<CMSCreative> nextCreative = new SparseArray<>();
    private SparseArray<File> nextFile = new SparseArray<>();
    /**
     * Replaced with a new list on every native prepare.
     */
    private ArrayList<CMSAd> nativeAds = new ArrayList<>();

    public CMSWebProviderNEW(Activity a) {
        super();
        eventsParser = new CMSEventsParser(a);
    }

    @Override
    public void load(Activity a, int type) {
        super.load(a, type);
        // Marked loaded at once; readiness follows only when the prepare ends.
        setLoadedForAdType(type, true);
        new WorkTaskPrepare(a, type, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ArrayList<CMSAdWebAd> adsOfThisProvider(CMSGetOptionParser parser) {
        // CMSWCrossPromotionForceProvider is checked before CMSWCrossPromotionProvider, and any
        // other class serves wbAds.
        if (this instanceof CMSWCrossPromotionForceProvider) {
            return parser.getCrossPromotionForceAds();
        } else if (this instanceof CMSWCrossPromotionProvider) {
            return parser.getCrossPromotionAds();
        }
        return parser.getWbAds();
    }

    /**
     * For example, with ads A, B and C where A was already shown, B is chosen. If all three were
     * shown, resetShowedAddForAllSession is called and A is served. An empty list gives null.
     * Every non-banner type uses the interstitial shown list.
     */
    private CMSAdWebAd chooseNextAd(ArrayList<CMSAdWebAd> ads, int type) {
        if (ads.size() == 0) {
            return null;
        }
        boolean banner = type == CMSConstants.BANNER_TYPE;
        ArrayList<String> showed = banner ? eventsParser.getShowedAdForBannerInAllSession() : eventsParser.getShowedAdForInterstitialInAllSession();
        for (CMSAdWebAd ad : ads) {
            if (!showed.contains(ad.getAdID())) {
                return ad;
            }
        }
        // every ad was shown: start over
        eventsParser.resetShowedAddForAllSession(ads, new ArrayList<String>(), banner);
        return ads.get(0);
    }

    /**
     * Icon for banners; for interstitials the splash of the orientation, else the other one. The
     * creative's pointer moves on, so the next show takes the next creative.
     */
    private CMSCreative takeCreative(Activity a, CMSAdWebAd ad, int type) {
        if (type == CMSConstants.BANNER_TYPE) {
            CMSCreative icon = ad.creativeForIcon();
            ad.iconLink();
            return icon;
        }
        // Orientation is read when the ad is prepared, not when it is shown.
        boolean landscape = a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        CMSCreative splash = landscape ? ad.creativeForSplashHorizontal() : ad.creativeForSplashVertical();
        if (splash != null) {
            if (landscape) ad.splashHorizontalLink(); else ad.splashVerticalLink();
            return splash;
        }
        // Falls back to the other orientation's creative, which may itself be null; the caller
        // then reports the type not ready.
        splash = landscape ? ad.creativeForSplashVertical() : ad.creativeForSplashHorizontal();
        if (landscape) ad.splashVerticalLink(); else ad.splashHorizontalLink();
        return splash;
    }

    /**
     * Allows 7 s to connect and 11 s between reads. A non-200 status or any exception gives null.
     * Preparing the same name again overwrites the file in the cache dir.
     */
    private File download(Activity a, String link, String name) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
        HttpConnectionParams.setSoTimeout(httpParameters, 11000);
        try {
            HttpResponse response = new DefaultHttpClient(httpParameters).execute(new HttpGet(link));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            File file = new File(a.getCacheDir(), name);
            OutputStream out = new FileOutputStream(file);
            try {
                response.getEntity().writeTo(out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    class WorkTaskPrepare extends AsyncTask<Void, Void, Boolean> {
        private final Activity activity;
        private final int type;
        /**
         * When true, the ads are read again through getAds on a new parser. When false, the list
         * stored for the type is reused, and a fetch happens only if none is stored.
         */
        private final boolean fetch;
        private ArrayList<CMSAdWebAd> ads;
        private CMSAdWebAd ad;
        private CMSCreative creative;
        private File file;

        WorkTaskPrepare(Activity activity, int type, boolean fetch) {
            this.activity = activity;
            this.type = type;
            this.fetch = fetch;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ads = adsForType.get(type);
            if (fetch || ads == null) {
                CMSGetOptionParser parser = new CMSGetOptionParser(activity);
                parser.getAds();
                ads = new ArrayList<>();
                for (CMSAdWebAd webAd : adsOfThisProvider(parser)) {
                    if (webAd.getForAdTypes().contains(type)) {
                        ads.add(webAd);
                    }
                }
            }
            // Native is ready whenever its list is non-empty and needs no download; video reward
            // is never ready from this provider.
            if (type == CMSConstants.NATIVE_TYPE) {
                return ads.size() > 0;
            } else if (type == CMSConstants.VIDEO_REWARD_TYPE) {
                return false;
            }
            ad = chooseNextAd(ads, type);
            if (ad == null) {
                return false;
            }
            creative = takeCreative(activity, ad, type);
            if (creative == null || creative.getLink() == null) {
                return false;
            }
            // The file name joins the type and the ad ID, so type 1 and ad "42" give "cms1_42",
            // and each type keeps its own copy.
            file = download(activity, creative.getLink(), "cms" + type + "_" + ad.getAdID());
            return file != null;
        }

        @Override
        protected void onPostExecute(Boolean ready) {
            // Runs on the main thread, where the show calls read these arrays. A failed prepare
            // also overwrites the stored ad, creative and file, possibly with null.
            adsForType.put(type, ads);
            if (type == CMSConstants.NATIVE_TYPE) {
                nativeAds = new ArrayList<CMSAd>(ads);
            }
            nextAd.put(type, ad);
            nextCreative.put(type, creative);
            nextFile.put(type, file);
            setIsReadyForAdType(type, ready);
        }
    }

    @Override
    public ViewGroup addBanner(Activity a, String actionId) {
        // Returns null unless the banner is ready. After building the view it records the show and
        // prepares the next banner from the stored list.
        CMSAdWebAd ad = nextAd.get(CMSConstants.BANNER_TYPE);
        if (!isReadyForAdType(CMSConstants.BANNER_TYPE) || ad == null) {
            return null;
        }
        float density = a.getResources().getDisplayMetrics().density;
        CMSBanner banner = new CMSBanner(a, density, ad.getTitle(), nextFile.get(CMSConstants.BANNER_TYPE).getPath(),
                ad.getLinkWithParams(a, "banner", nextCreative.get(CMSConstants.BANNER_TYPE).getCreativeID()), ad.getAdID(), ad.getCallToAction());
        banner.setClick(a, ad.getTrackingPixel());
        banner.setActionId(actionId);
        eventsParser.sendShowEvent(ad.getAdID(), CMSConstants.BANNER_TYPE);
        new WorkTaskPrepare(a, CMSConstants.BANNER_TYPE, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return banner;
    }

    /**
     * Does nothing unless the type is ready. Readiness is cleared before the next prepare starts,
     * so a second show made before its download finishes shows nothing.
     */
    private void showFullScreen(Activity a, String actionId, int type) {
        CMSAdWebAd ad = nextAd.get(type);
        if (!isReadyForAdType(type) || ad == null) {
            return;
        }
        Intent intent = new Intent(a, CMSInterstitialActivity.class);
        intent.putExtra("cmsActionId", actionId);
        intent.putExtra("cmsFileName", nextFile.get(type).getPath());
        intent.putExtra("cmsLink", ad.getLinkWithParams(a, "interstitial", nextCreative.get(type).getCreativeID()));
        intent.putExtra("cmsTrackingPixel", ad.getTrackingPixel());
        intent.putExtra("cmsCampainId", ad.getAdID());
        intent.putExtra("cmsActionType", type);
        a.startActivity(intent);
        fullScreenADdisplayedForActionID();
        eventsParser.sendShowEvent(ad.getAdID(), type);
        setIsReadyForAdType(type, false);
        new WorkTaskPrepare(a, type, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void showInterstitial(Activity a, String actionId) {
        super.showInterstitial(a, actionId);
        showFullScreen(a, actionId, CMSConstants.INTERSTITIAL_TYPE);
    }

    @Override
    public void showExitInterstitial(Activity a, String actionId) {
        super.showExitInterstitial(a, actionId);
        showFullScreen(a, actionId, CMSConstants.EXIT_INTERSTITIAL_TYPE);
    }

    @Override
    public void showStartInterstitial(Activity a, String actionId) {
        super.showStartInterstitial(a, actionId);
        showFullScreen(a, actionId, CMSConstants.START_INTERSTITIAL_TYPE);
    }

    /**
     * Returns the provider's own list. A later native prepare replaces the field, so a list handed
     * out earlier is not updated.
     */
    @Override
    public ArrayList<CMSAd> nativeAd(Activity a, String actionId) {
        return nativeAds;
    }

    @Override
    public CMSAd getNativeAd(Activity a, String actionId) {
        return nativeAds.size() > 0 ? nativeAds.get(0) : null;
    }

    /**
     * Only an ID in the current list sends a show event and passes the list to
     * CMSHelperFunctions.rotate with 1; an unknown ID changes nothing here.
     */
    @Override
    public void nativeAdUsed(Activity a, String adID) {
        super.nativeAdUsed(a, adID);
        for (CMSAd ad : nativeAds) {
            if (ad.getAdID().equals(adID)) {
                eventsParser.sendShowEvent(adID, CMSConstants.NATIVE_TYPE);
                CMSHelperFunctions.rotate(nativeAds, 1);
                return;
            }
        }
    }
}
