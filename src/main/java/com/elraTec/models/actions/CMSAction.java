/*
 * Models one ad placement. It holds weighted ad providers and decides when an ad should show,
 * either by a click-count schedule or by a percentage. It picks a provider by order mode: 1 takes
 * the first ready one in weight order, 0 picks at weighted random, 2 goes round robin. As an
 * observer of CMSProviderReadyMessageHandler it gathers ready messages for its own type and posts
 * availability changes through CMSMainMessageHandler. Call setType before setActionID, because
 * registration depends on the type. Interstitial and exit interstitial actions never register and
 * instead query providers directly.
 */
package com.elraTec.models.actions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.elraTec.CMSMain;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.messages.CMSMainMessageHandler;
import com.elraTec.helpers.messages.CMSObserver;
import com.elraTec.helpers.messages.CMSProviderReadyMessageHandler;
import com.elraTec.models.ads.CMSAd;
import com.elraTec.models.message.CMSMainMessage;
import com.elraTec.models.message.CMSProviderReadyMessage;
import com.elraTec.models.providers.CMSAdMobProvider;
import com.elraTec.models.providers.CMSFacebookAdsProvider;
import com.elraTec.models.providers.CMSProvider;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CMSAction implements CMSObserver {

    public CMSAction() {
        fire = new ArrayList<>();
        providers = new HashMap<>();
    }

    /**
     * This id is copied into every CMSMainMessage the action posts, so listeners can tell actions
     * apart.
     */
    private String actionId;
    /**
     * Counts show requests since the fire schedule last reset. For start and exit interstitials it
     * is loaded from and saved to shared preferences, so it survives app restarts.
     */
    private int clickCount = 0;
    /**
     * The ascending click counts at which an ad is due, filled by setFire.
     */
    private ArrayList<Integer> fire;
    /**
     * Keyed by provider id. After every putProvider it is a LinkedHashMap in descending weight
     * order, which gives order mode 1 its priority and order mode 2 its rotation.
     */
    private HashMap<String, CMSProvider> providers;
    /**
     * Ids of providers that have reported ready for this action's type, each stored once. It is
     * compared with providers.size() to tell whether every provider has reported.
     */
    private ArrayList<String> loadedProvidersID = new ArrayList<>();
    /**
     * Stays -1 until setType runs; afterwards it holds one of the CMSConstants ad type values.
     */
    private int typeAction = -1;
    /**
     * The selection mode: 1 is first ready by weight, 0 is weighted random, 2 is round robin. Any
     * other value makes nextAddProvider return null and nativeAdds return an empty list.
     */
    private int order;

    public void setActionID(String id) {
        actionId = id;
        // Plain and exit interstitials never listen for ready messages. If setType has not run
        // yet, typeAction is still -1 and the action registers anyway.
        if (typeAction != CMSConstants.INTERSTITIAL_TYPE && typeAction != CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            CMSProviderReadyMessageHandler.getInstance().register(this);
        }
    }

    public void unregisterReceiver() {
        // Uses the same condition as setActionID, so only actions that registered are removed.
        if (typeAction != CMSConstants.INTERSTITIAL_TYPE && typeAction != CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            CMSProviderReadyMessageHandler.getInstance().unregister(this);
        }
    }

    public int getType() {
        return typeAction;
    }

    public void setType(Activity activity, int type) {
        typeAction = type;
        // Start and exit interstitials resume their stored click counts. Every other type starts
        // counting from zero.
        if (typeAction == CMSConstants.START_INTERSTITIAL_TYPE) {
            SharedPreferences prefs = activity.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            clickCount = prefs.getInt(CMSConstants.APP_START_COUNT, 0);
        } else if (typeAction == CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            SharedPreferences prefs = activity.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            clickCount = prefs.getInt(CMSConstants.APP_EXIT_COUNT, 0);
        }
    }

    private boolean canDisable = false;

    public boolean isCanDisable() {
        return canDisable;
    }

    public void setCanDisable(boolean canDisable) {
        this.canDisable = canDisable;
    }

    /**
     * When above 0, this is the percentage chance of showing on each request. At 0 or below,
     * shouldShow uses the fire schedule instead.
     */
    private int frequency = -1;

    public void setFrequency(int freq) {
        frequency = freq;
    }


    public HashMap<String, CMSProvider> getProviders() {
        return providers;
    }

    public void putProvider(String forProvider, CMSProvider provider) {
        providers.put(forProvider, provider);
        // The map is sorted again after every insert so that iteration always runs heaviest
        // provider first.
        providers = sortByComparator(providers);
    }

    public void setFire(String fire) {
        // All whitespace is removed, so " 1, 3 ,5" becomes "1,3,5". Pieces that are not numbers,
        // such as the empty piece in ",,", are skipped. Duplicates are kept.
        fire = fire.replace(" ", "");
        fire = fire.replaceAll("\\s+", "");
        String[] intStr = fire.split(",");
        for (String s : intStr) {
            if (isNumeric(s)) {
                this.fire.add(Integer.valueOf(s));
            }
        }
        // shouldShow treats the last element as the reset point, so the list must be ascending.
        Collections.sort(this.fire);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * True only when the string is not empty and the locale number parser consumes all of it.
     */
    private static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() > 0 && str.length() == pos.getIndex();
    }

    /**
     * receiveNotification sets this from the providers' ready state. It gates banners, native
     * lists and start interstitials.
     */
    private boolean actionReady = false;

    public boolean actionLoaded() {
        // Interstitial and video reward count as loaded once any provider has reported, or when
        // there are no providers at all. Banner and native need every provider to have reported.
        // Any other type is never loaded.
        if (typeAction == CMSConstants.INTERSTITIAL_TYPE || typeAction == CMSConstants.VIDEO_REWARD_TYPE) {
            if (loadedProvidersID.size() > 0 || providers.size() == 0) {
                return true;
            }
        } else if (typeAction == CMSConstants.BANNER_TYPE || typeAction == CMSConstants.NATIVE_TYPE) {
            return loadedProvidersID.size() == providers.size();
        }
        return false;
    }

    public boolean adTypeReady() {
        // Interstitials get no ready messages, so their providers are asked directly. Every other
        // type returns the flag kept by receiveNotification.
        if (getType() == CMSConstants.INTERSTITIAL_TYPE) {
            for (Map.Entry<String, CMSProvider> prov : this.getProviders().entrySet()) {
                if (prov.getValue().isReadyForAdType(this.getType())) {
                    return true;
                }
            }
        }

        return actionReady;
    }

    /**
     * The ready-provider count from the previous evaluation. Banners and native ads are announced
     * again when this count changes.
     */
    private int numberOfReadyProvider = 0;

    // Uses the click-count schedule in "fire" when no frequency is set, otherwise a percentage chance
    private boolean shouldShow(Activity activity) {
        if (frequency <= 0) {
            boolean showAd = false;
            // Example with fire = [2, 5]: successive calls give counts 1, 2, 3, 4, 5 and show at 2
            // and 5. At 5 the count reaches the last entry and resets to 0, so the cycle repeats.
            clickCount++;
            for (int i = 0; i < fire.size(); i++) {
                if (clickCount == fire.get(i)) {
                    showAd = true;
                    break;
                }
            }

            // With an empty fire list nothing ever shows and the count keeps rising without a
            // reset.
            if (fire.size() > 0 && clickCount >= fire.get(fire.size() - 1)) {
                clickCount = 0;
            }

            // The new count is saved after every request, so the schedule carries over between app
            // starts and exits.
            if (typeAction == CMSConstants.START_INTERSTITIAL_TYPE) {
                SharedPreferences prefs = activity.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                prefs.edit().putInt(CMSConstants.APP_START_COUNT, clickCount).apply();
            } else if (typeAction == CMSConstants.EXIT_INTERSTITIAL_TYPE) {
                SharedPreferences prefs = activity.getSharedPreferences(CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                prefs.edit().putInt(CMSConstants.APP_EXIT_COUNT, clickCount).apply();
            }

            return showAd;
        }
        // nextInt(100) gives 0 to 99, so a frequency of 30 shows for 30 of the 100 values, and 100
        // or more always shows.
        return new Random().nextInt(100) < frequency;
    }


    public boolean showInterstitial(Activity activity, String configVersion) {
        // shouldShow runs first, so the click count advances even when no provider turns out to be
        // eligible. The method returns true only when a provider was asked to show.
        if (shouldShow(activity)) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) {
                provider.showInterstitial(activity, configVersion);
                return true;
            }
        }
        return false;
    }


    public boolean showExitInterstitial(Activity activity, String configVersion) {
        // Follows the same flow as showInterstitial but sends the request to the provider's exit
        // interstitial.
        if (shouldShow(activity)) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) {
                provider.showExitInterstitial(activity, configVersion);
                return true;
            }
        }
        return false;
    }

    public boolean showVideoReward(Activity activity, String configVersion) {
        // Follows the same flow as showInterstitial but sends the request to the provider's video
        // reward.
        if (shouldShow(activity)) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) {
                provider.showVideoReward(activity, configVersion);
                return true;
            }
        }
        return false;
    }

    public ViewGroup addBanner(Activity activity, String configVersion) {
        // Banners skip shouldShow and only need the action to be ready and the activity still
        // running. The result is the provider's view, or null.
        if ((activity != null) && actionReady && !activity.isFinishing()) {
            CMSProvider provider = nextAddProvider();
            if (provider != null) {
                return provider.addBanner(activity, configVersion);
            }
        }
        return null;
    }


    public boolean showStartInterstitial(Activity activity, String configVersion) {
        if (activity != null) {
            // The order of these checks matters: shouldShow only advances and saves the start
            // count once the action is already ready.
            if (actionReady && shouldShow(activity) && !activity.isFinishing()) {
                // Unlike the other show methods, this does not use nextAddProvider. It takes the
                // first provider, in weight order, that is ready for a start interstitial.
                for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                    CMSProvider provider = prov.getValue();
                    if (provider != null && provider.isReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE)) {
                        provider.showStartInterstitial(activity, configVersion);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public void nativeAdUsed(Activity activity, String configVersion) {
        // Every provider is told an ad was used, not only the one that served it.
        for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
            prov.getValue().nativeAdUsed(activity, configVersion);
        }
    }

    public CMSAd nativeAd(Activity activity, String configVersion) {
        // Unlike nativeAdds, this skips the readiness and activity checks. It returns null when no
        // provider is selected.
        CMSProvider provider = nextAddProvider();
        if (provider != null) {
            return provider.getNativeAd(activity, configVersion);
        }
        return null;
    }

    public ArrayList<CMSAd> nativeAdds(Activity activity, String configVersion) {
        ArrayList<CMSAd> nativeAds = new ArrayList<>();
        // Only providers ready for native ads take part, in the map's weight order. The result is
        // an empty list when the action is not ready or the activity is finishing.
        if ((activity != null) && actionReady && !activity.isFinishing()) {
            ArrayList<CMSProvider> providersArray = new ArrayList<>();
            ArrayList<String> providersArrayKey = new ArrayList<>();

            for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                CMSProvider provider = prov.getValue();
                if (provider.isReadyForAdType(CMSConstants.NATIVE_TYPE)) {
                    providersArray.add(prov.getValue());
                    providersArrayKey.add(prov.getKey());
                }
            }

            // Order 1 appends each provider's full list, heaviest provider first.
            if (order == 1) {
                for (int i = 0; i < providersArray.size(); i++) {
                    CMSProvider provider = providersArray.get(i);
                    nativeAds.addAll(provider.nativeAd(activity, configVersion));
                }
            } else if (order == 0) {
                // Weighted random mix of the providers' native ads
                Map<String, HashMap<String, Object>> providersAll = new HashMap<>();
                int numberOfNativeAds = 0;
                int sumOfNative = 0;
                for (int i = 0; i < providersArray.size(); i++) {
                    CMSProvider provider = providersArray.get(i);
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("ads", provider.nativeAd(activity, configVersion));
                    values.put("count", 0);
                    // numberOfNativeAds is the total number of ads to draw. It is taken from a
                    // second call to provider.nativeAd, not from the list stored under "ads".
                    numberOfNativeAds += provider.nativeAd(activity, configVersion).size();
                    sumOfNative += provider.getWeight();
                    providersAll.put(providersArrayKey.get(i), values);
                }

                Random rand = new Random();
                int numberOfTakenAds = 0;
                while (numberOfTakenAds < numberOfNativeAds && sumOfNative > 0) {
                    // Draws without replacement. With weights 3 and 1, values 0 to 2 pick the
                    // first provider and 3 picks the second. Exhausted providers are dropped and
                    // their weight subtracted, so the loop ends once every ad is taken, or once
                    // only providers of weight 0 are left, whose ads are never drawn.
                    int randomWeight = rand.nextInt(sumOfNative);
                    int add = 0;
                    for (int i = 0; i < providersArray.size(); i++) {
                        CMSProvider provider = providersArray.get(i);
                        String provKey = providersArrayKey.get(i);
                        if (provider != null && provKey != null) {
                            add += provider.getWeight();
                            if (randomWeight < add) {
                                HashMap<String, Object> values = providersAll.get(provKey);
                                if (values != null) {
                                    try {
                                        // "count" is the next index to take from that provider's
                                        // stored list.
                                        int currentIndex = (int) values.get("count");
                                        ArrayList<CMSAd> ads = (ArrayList<CMSAd>) values.get("ads");
                                        if (currentIndex < ads.size()) {
                                            if (ads.size() > 0) {
                                                nativeAds.add(ads.get(currentIndex));
                                                currentIndex++;
                                                values.put("count", currentIndex);
                                                numberOfTakenAds++;
                                            }

                                            if (currentIndex >= ads.size()) {
                                                providersArray.remove(i);
                                                providersArrayKey.remove(i);
                                                sumOfNative -= provider.getWeight();
                                            }
                                            // Setting i to the list size ends the scan after a
                                            // single pick. This is also needed after remove(i),
                                            // because the later entries have shifted down.
                                            i = providersArray.size();
                                        }
                                    } catch (Exception e) {
                                        // A failed cast or lookup ends this scan, and the while
                                        // loop then draws again.
                                        i = providersArray.size();
                                    }

                                }
                            }
                        }
                    }
                }
            } else if (order == 2) {
                // Order 2 interleaves the lists. For provider A with a1 a2 a3 and provider B with
                // b1, the result is a1 b1 a2 a3: index k is taken from each provider in turn.
                int maxNativeAds = 0;
                for (int i = 0; i < providersArray.size(); i++) {
                    CMSProvider provider = providersArray.get(i);
                    if (maxNativeAds < provider.nativeAd(activity, configVersion).size()) {
                        maxNativeAds = provider.nativeAd(activity, configVersion).size();
                    }
                }

                for (int k = 0; k < maxNativeAds; k++) {
                    for (int i = 0; i < providersArray.size(); i++) {
                        CMSProvider provider = providersArray.get(i);
                        if (k < provider.nativeAd(activity, configVersion).size()) {
                            nativeAds.add(provider.nativeAd(activity, configVersion).get(k));
                        }
                    }
                }
            }

        }
        return nativeAds;
    }


    /**
     * The map position where the next round-robin scan starts. It carries over between calls.
     */
    private int currentCircularProviderId = 0;
    /**
     * Counts providers checked without a hit in the current round-robin search. It bounds the
     * recursive retry.
     */
    private int numberOfCheckRoundProviders = 0;

    public CMSProvider nextAddProvider() {
        if (getProviders().size() > 0) {
            if (this.order == 1) {
                for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                    CMSProvider provider = prov.getValue();
                    // A provider is eligible when it is ready for this type. For start
                    // interstitials the rule is reversed: it is eligible when it has not yet
                    // loaded that ad type.
                    if ((provider.isReadyForAdType(this.typeAction) && this.typeAction != CMSConstants.START_INTERSTITIAL_TYPE) ||
                            (this.typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(this.typeAction))) {
                        return provider;
                    }
                }
            } else if (this.order == 0) {
                // Picks among eligible providers only. With eligible weights 5 and 2, sumOfWeights
                // is 7: values 0 to 4 choose the first provider and 5 to 6 the second. The method
                // returns null when no eligible provider has a weight above 0.
                Random rand = new Random();
                int sumOfWeights = 0;
                for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                    CMSProvider provider = prov.getValue();
                    if ((provider.isReadyForAdType(this.typeAction) && this.typeAction != CMSConstants.START_INTERSTITIAL_TYPE) ||
                            (this.typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(this.typeAction))) {
                        sumOfWeights += provider.getWeight();
                    }
                }
                if (sumOfWeights > 0) {
                    int randomWeight = rand.nextInt(sumOfWeights);
                    int add = 0;
                    for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                        CMSProvider provider = prov.getValue();
                        if ((provider.isReadyForAdType(this.typeAction) && this.typeAction != CMSConstants.START_INTERSTITIAL_TYPE) ||
                                (this.typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(this.typeAction))) {
                            add += provider.getWeight();
                            if (randomWeight < add) {
                                return provider;
                            }
                        }
                    }
                }
            } else if (this.order == 2) {
                // Round robin: continue from the last used provider, wrapping around once
                int i = 0;
                // Each call scans forward from the pointer to the end of the map and moves the
                // pointer past every provider it checks. With three providers and the pointer at
                // 1, one pass checks index 1 and then index 2, and the pointer wraps to 0.
                for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                    if (currentCircularProviderId == i) {
                        numberOfCheckRoundProviders++;
                        currentCircularProviderId = (currentCircularProviderId + 1) % getProviders().size();

                        CMSProvider provider = prov.getValue();
                        if ((provider.isReadyForAdType(this.typeAction) && this.typeAction != CMSConstants.START_INTERSTITIAL_TYPE) ||
                                (this.typeAction == CMSConstants.START_INTERSTITIAL_TYPE && !provider.isLoadedForAdType(this.typeAction))) {
                            numberOfCheckRoundProviders = 0;
                            return provider;
                        }
                    }
                    i++;
                }

                // After a pass with no hit, the scan restarts from the first provider. Once as
                // many checks as there are providers have failed, the counter resets and null is
                // returned.
                currentCircularProviderId = 0;
                if (numberOfCheckRoundProviders < getProviders().size()) {
                    return nextAddProvider();
                } else {
                    numberOfCheckRoundProviders = 0;
                }
            }
        }
        return null;
    }

    // Orders providers by descending weight
    private static HashMap<String, CMSProvider> sortByComparator(HashMap<String, CMSProvider> unsortMap) {
        List<Map.Entry<String, CMSProvider>> list = new LinkedList<>(unsortMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, CMSProvider>>() {
            public int compare(Map.Entry<String, CMSProvider> o1,
                               Map.Entry<String, CMSProvider> o2) {
                if (o1.getValue().getWeight() < o2.getValue().getWeight())
                    return 1;
                else return -1;
            }
        });
        // The LinkedHashMap keeps the sorted order for later iteration, even though the declared
        // type is HashMap.
        HashMap<String, CMSProvider> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, CMSProvider> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    @Override
    public void receiveNotification(Object notification) {
        // Only types that registered act on messages. Messages for another action type, for
        // providers this action does not hold, or for provider id "0" are ignored.
        if (this.typeAction != CMSConstants.INTERSTITIAL_TYPE && this.typeAction != CMSConstants.EXIT_INTERSTITIAL_TYPE) {
            if (notification == null || !(notification instanceof CMSProviderReadyMessage)) {
                return;
            }

            CMSProviderReadyMessage mess = (CMSProviderReadyMessage) notification;
            if (this.typeAction != mess.getForActionType()) {
                return;
            }

            String forProv = mess.getProviderId();

            if (getProviders().get(forProv) == null) {
                return;
            } else if (forProv.equalsIgnoreCase("0")) {
                return;
            }

            // Recording each provider once lets the size comparison below tell when every provider
            // has reported.
            if (!loadedProvidersID.contains(forProv)) {
                loadedProvidersID.add(forProv);
            }

            // Banner and native wait until every provider has reported. Start interstitial and
            // video reward are evaluated again on every message.
            if (providers.size() == loadedProvidersID.size() || this.typeAction == CMSConstants.START_INTERSTITIAL_TYPE || this.typeAction == CMSConstants.VIDEO_REWARD_TYPE) {
                boolean readyAd = false;
                int numberOfReadyProviders = 0;
                for (Map.Entry<String, CMSProvider> prov : getProviders().entrySet()) {
                    CMSProvider provider = prov.getValue();
                    // A ready provider counts, except when this is a start interstitial, the
                    // provider is an AdMob or Facebook one, and CMSMain.loadingHidden is set.
                    if (provider.isReadyForAdType(this.typeAction) && !((this.typeAction == CMSConstants.START_INTERSTITIAL_TYPE && ((prov.getValue() instanceof CMSAdMobProvider) ||
                            (prov.getValue() instanceof CMSFacebookAdsProvider)) && CMSMain.loadingHidden))) {
                        numberOfReadyProviders++;
                        readyAd = true;
                    }
                }

                // The message carries this action's id and is posted only if a case below sets
                // shouldNotify.
                CMSMainMessage cur = new CMSMainMessage();
                cur.setForActionId(this.actionId);
                boolean shouldNotify = false;

                switch (this.typeAction) {
                    case CMSConstants.BANNER_TYPE:
                        // A banner announces availability when it first becomes ready, or when the
                        // ready count changes, for example from 1 to 2. It announces
                        // unavailability on every evaluation that finds no provider ready.
                        if (!actionReady && readyAd) {
                            cur.setMessage(CMSConstants.CMS_BANNER_AVAIABLE);
                            shouldNotify = true;
                        } else if (readyAd && numberOfReadyProviders != this.numberOfReadyProvider) {
                            cur.setMessage(CMSConstants.CMS_BANNER_AVAIABLE);
                            shouldNotify = true;
                        } else if (!readyAd) {
                            cur.setMessage(CMSConstants.CMS_BANNER_UNAVAIABLE);
                            shouldNotify = true;
                        }
                        this.numberOfReadyProvider = numberOfReadyProviders;
                        actionReady = readyAd;

                        break;
                    case CMSConstants.VIDEO_REWARD_TYPE:
                        // Video reward announces availability only on the change from not ready to
                        // ready. It announces unavailability only once every provider has
                        // reported.
                        if (readyAd) {
                            if (!actionReady) {
                                cur.setMessage(CMSConstants.CMS_VIDEOREWARD_AVAIABLE);
                                shouldNotify = true;
                            }
                        } else if (providers.size() == loadedProvidersID.size()) {
                            cur.setMessage(CMSConstants.CMS_VIDEOREWARD_UNAVAIABLE);
                            shouldNotify = true;
                        }
                        actionReady = readyAd;
                        break;
                    case CMSConstants.NATIVE_TYPE:
                        // Native ads follow the same rules as banners.
                        if (!actionReady && readyAd) {
                            cur.setMessage(CMSConstants.CMS_NATIVE_AD_AVAIABLE);
                            shouldNotify = true;
                        } else if (readyAd && numberOfReadyProviders != this.numberOfReadyProvider) {
                            cur.setMessage(CMSConstants.CMS_NATIVE_AD_AVAIABLE);
                            shouldNotify = true;
                        } else if (!readyAd) {
                            cur.setMessage(CMSConstants.CMS_NATIVE_AD_UNAVAIABLE);
                            shouldNotify = true;
                        }
                        this.numberOfReadyProvider = numberOfReadyProviders;
                        actionReady = readyAd;
                        break;
                    case CMSConstants.START_INTERSTITIAL_TYPE:
                        // A start interstitial is announced every time a ready provider is found.
                        // With none ready and the action not yet ready, it sends unavailable once
                        // every provider has reported, and a provider-loaded message otherwise.
                        if (readyAd) {
                            cur.setMessage(CMSConstants.CMS_STARTINTERSTITIAL_AVAIABLE);
                            shouldNotify = true;
                        } else {
                            if (!actionReady) {
                                if (providers.size() == loadedProvidersID.size()) {
                                    cur.setMessage(CMSConstants.CMS_STARTINTERSTITIAL_UNAVAIABLE);
                                } else {
                                    cur.setMessage(CMSConstants.CMS_STARTINTERSTITIAL_PROVIDER_LOADED);
                                }
                                shouldNotify = true;
                            }
                        }
                        actionReady = readyAd;
                        break;
                }

                if (shouldNotify) {
                    CMSMainMessageHandler.getInstance().postNotification(cur);
                }
            } else if (this.typeAction == CMSConstants.BANNER_TYPE || this.typeAction == CMSConstants.NATIVE_TYPE) {
                // A banner or native action still waiting on providers is marked not ready, so
                // addBanner and nativeAdds return nothing in the meantime.
                actionReady = false;
            }

        }
    }

    /**
     * Empties providers and loaded ids but leaves registration, counters and actionReady as they
     * are. Call unregisterReceiver separately to stop notifications.
     */
    public void clear() {
        if (providers != null) {
            providers.clear();
        }
        if (loadedProvidersID != null) {
            loadedProvidersID.clear();
        }
    }
}
