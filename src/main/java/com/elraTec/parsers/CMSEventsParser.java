/*
 * Records which ads were clicked and which banner and interstitial ads were shown, keeping each
 * list in memory and in shared preferences as a semicolon-joined string. Each click or show is
 * also reported as an HTTP GET on a background thread. The constructor reads the three stored
 * lists and builds the shared query parameters and user agent once. sendClickEvent and
 * sendShowEvent update and save a list, then start a WorkTaskEvent that calls sendEvent.
 * resetShowedAddForAllSession drops stored show IDs that a server response no longer lists. The
 * getters return the live lists, so a caller's changes are saved by the next write.
 */
package com.elraTec.parsers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.CMSVeCr;
import com.elraTec.models.ads.CMSAdWebAd;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CMSEventsParser {
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor sharedEditor;

    //slanje dogadjaja za stat
    private StringBuilder defaultParams;

    /**
     * User agent for event requests, made of a fixed prefix, the CMS version and the app's package
     * name.
     */
    private StringBuilder agentParams;

    //clicked ad IDs, loaded from preferences in the constructor
    private ArrayList<String> clickedAds = new ArrayList<>();

    /**
     * Banner IDs shown across sessions, stored under ALL_SESSION_SHOW_BANNER. Interstitial,
     * start-interstitial and exit-interstitial shows share the next list.
     */
    private ArrayList<String> showedAdForBannerInAllSession = new ArrayList<>();

    private ArrayList<String> showedAdForInterstitialInAllSession = new ArrayList<>();

    public CMSEventsParser(Activity act) {
        sharedPref = act.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedEditor = sharedPref.edit();

        loadClickedAds();
        showedAdForBannerInAllSession = loadShowedAddInAllSession(true);
        showedAdForInterstitialInAllSession = loadShowedAddInAllSession(false);

        defaultParams = CMSHelperFunctions.createReqParams(act);
        agentParams = new StringBuilder();
        agentParams.append("Kovacnica ")
                .append(CMSConstants.CMS_VER)
                .append(" ")
                .append(act.getPackageName());
    }

    /**
     * Builds the query from the default parameters plus ad id, type, event code and the current
     * time in epoch milliseconds. It then sends a GET with a 7 s connect timeout and an 11 s read
     * timeout, ignoring the response and any failure. The call blocks, so it runs only inside
     * WorkTaskEvent.
     */
    private void sendEvent(String adID, String adType, String wantedEvent){
        StringBuilder params = new StringBuilder(defaultParams)
                .append("&adId=").append(adID)
                .append("&type=").append(adType)
                .append("&event=").append(wantedEvent)
                .append("&date=").append(String.valueOf(System.currentTimeMillis()));


        // If the URI cannot be built, the stack trace is printed and no request is sent.
        URI uri = null;
        try {
            uri = new URI(CMSConstants.HTTP,
                    CMSVeCr.prefVeCr(),
                    "/adStat" + phCreate(2),
                    params.toString(),
                    "");
        } catch (URISyntaxException e) {

            e.printStackTrace();
        }
        if (uri != null) {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);

            HttpConnectionParams.setSoTimeout(httpParameters, 11000);

            HttpClient client = new DefaultHttpClient(httpParameters);
            try {
                HttpGet httpGet = new HttpGet(uri.toString());
                httpGet.setHeader("User-Agent", agentParams.toString());

                client.execute(httpGet);

            } catch (Exception ignored) {
            } finally {
                // The client is shut down after every event, so connections are never reused
                // between events.
                client.getConnectionManager().shutdown();
            }

        }
    }
    /**
     * Keeps the empty starting list when nothing is stored, because splitting an empty string
     * would produce one empty entry.
     */
    private void loadClickedAds() {
        String tempString = sharedPref.getString(CMSConstants.ALL_CLICK_ADD_SHARED_KEY, "");
        if (tempString.length() > 0) {
            this.clickedAds = new ArrayList<>(Arrays.asList(tempString.split(";")));

        }
    }
    /**
     * Ignores empty IDs. Clicks send event code "1" and shows send "0". The list is saved even
     * when the ID was already in it.
     */
    public void sendClickEvent(String adID,int adType) {

        if(adID.length() > 0) {
            //log click
            if(!clickedAds.contains(adID)) {
                clickedAds.add(adID);
            }

            saveStringListToPref(CMSConstants.ALL_CLICK_ADD_SHARED_KEY, clickedAds);

            //send click for stat
            WorkTaskEvent mTask = new WorkTaskEvent();
            // The shared thread pool lets several events be sent at once instead of queuing behind
            // one another.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adID, String.valueOf(adType), "1");
        }
    }

    /**
     * Banner shows go into one list and all three interstitial kinds into the other. Any other
     * type, such as video reward, is reported but not recorded.
     */
    public void sendShowEvent(String adID,int adType)
    {
        if(adID.length() > 0) {
            if(adType==CMSConstants.BANNER_TYPE) {
            if(!showedAdForBannerInAllSession.contains(adID)) {
                showedAdForBannerInAllSession.add(adID);
            }

            saveStringListToPref(CMSConstants.ALL_SESSION_SHOW_BANNER, showedAdForBannerInAllSession);
            }
            if(adType==CMSConstants.INTERSTITIAL_TYPE || adType==CMSConstants.START_INTERSTITIAL_TYPE || adType == CMSConstants.EXIT_INTERSTITIAL_TYPE )
            {
                if(!showedAdForInterstitialInAllSession.contains(adID)) {
                    showedAdForInterstitialInAllSession.add(adID);
                }

                saveStringListToPref(CMSConstants.ALL_SESSION_SHOW_INTERSTITIAL, showedAdForInterstitialInAllSession);
            }

            //send show for stat
            WorkTaskEvent mTask = new WorkTaskEvent();
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adID, String.valueOf(adType), "0");
        }

    }

    /**
     * Joins the entries with ";" and trims the trailing separator: ["a","b"] becomes "a;b" and an
     * empty list becomes "". IDs must not contain ";" or they split into several entries on the
     * next load. commit() writes synchronously on the calling thread.
     */
    private void saveStringListToPref(String prefName, ArrayList<String> saveList) {
        StringBuilder finalString = new StringBuilder();
        for (int i = 0; i < saveList.size(); ++i) {
            finalString.append(saveList.get(i)).append(";");
        }

        if (finalString.length() > 0) {
            finalString.setLength(finalString.length() - 1);
        }

        sharedEditor.putString(prefName, finalString.toString()).commit();
    }

    /**
     * An empty stored value gives an empty list, for the same reason as in loadClickedAds.
     */
    private ArrayList<String> loadShowedAddInAllSession(boolean showBanner)
    {
        String prefName = showBanner ? CMSConstants.ALL_SESSION_SHOW_BANNER : CMSConstants.ALL_SESSION_SHOW_INTERSTITIAL;
        String tempString = sharedPref.getString(prefName, "");

        if (tempString.length() > 0) {
            return new ArrayList<>(Arrays.asList(tempString.split(";")));
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<String> getClickedAds() {
        return clickedAds;
    }

    public ArrayList<String> getShowedAdForBannerInAllSession()
    {
        return showedAdForBannerInAllSession;
    }

    public ArrayList<String> getShowedAdForInterstitialInAllSession()
    {
        return showedAdForInterstitialInAllSession;
    }

    /**
     * Removes a stored show ID only when the response lacks it and it matches, ignoring case, an
     * ad in webAdsArray. IDs outside webAdsArray stay. Example: stored [a,b], response [a], and
     * webAdsArray holding b removes b and returns true. The list is saved only when something was
     * removed.
     */
    public boolean resetShowedAddForAllSession(ArrayList<CMSAdWebAd> webAdsArray, ArrayList<String> response, boolean showBanner)
    {
        boolean wasRemovedShowedAdd = false;

        // Removing through the iterator lets entries drop during the loop without a
        // ConcurrentModificationException.
        Iterator<String> iterator = showBanner ? showedAdForBannerInAllSession.iterator() : showedAdForInterstitialInAllSession.iterator();

        while (iterator.hasNext()) {
            String adID = iterator.next();
            if(!response.contains(adID)) {
                //remove only from this ad type's list

                for(int i = 0; i < webAdsArray.size(); i++) {
                    if(webAdsArray.get(i).getAdID().equalsIgnoreCase(adID)) {
                        iterator.remove();
                        wasRemovedShowedAdd = true;
                        break;
                    }
                }
            }
        }

        if (wasRemovedShowedAdd) {
            if (showBanner) {
                saveStringListToPref(CMSConstants.ALL_SESSION_SHOW_BANNER, showedAdForBannerInAllSession);
            } else {
                saveStringListToPref(CMSConstants.ALL_SESSION_SHOW_INTERSTITIAL, showedAdForInterstitialInAllSession);
            }
        }

        return wasRemovedShowedAdd;
    }


    /**
     * Takes entry i of a fixed four-item list, reverses it and prefixes a dot to form the endpoint
     * suffix. i must be 0 to 3 or list.get throws; sendEvent passes 2.
     */
    String phCreate(int i) {

        ArrayList<String> list = new ArrayList<>();
        list.add("thp");
        list.add("mhm");
        list.add("php");
        list.add("tht");

        String newValue = list.get(i);
        StringBuilder q = new StringBuilder(newValue);
        String reverseS = q.reverse().toString();
        return "." + reverseS;
    }

    //region Tasks
    class WorkTaskEvent extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            if (params.length == 3) {
                sendEvent(params[0], params[1], params[2]);
            }

            return 0;
        }
    }
    //endregion
}
