/*
 * Reads two XML feeds through the SAX callbacks of CMSParser. getOptions parses the option feed
 * into actions, each with weighted providers and their options, plus app option field maps and
 * placement values. getAds fetches the ads feed into three lists of web ads, chosen by the section
 * element each ad sits under. startElement builds the element in progress in the current* fields,
 * and endElement commits it to the shared maps and lists. setAdRemoved must be called before
 * getOptions, because the flag is read while providers close.
 */
package com.elraTec.parsers;

import android.app.Activity;
import android.os.Build;

import com.elraTec.CMSMain;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.CMSPhScr;
import com.elraTec.helpers.CMSVersionAndr;
import com.elraTec.models.actions.CMSAction;
import com.elraTec.models.ads.CMSAdWebAd;
import com.elraTec.models.ads.CMSCreative;
import com.elraTec.models.providers.CMSAdMobProvider;
import com.elraTec.models.providers.CMSAppLovinProvider;
import com.elraTec.models.providers.CMSFacebookAdsProvider;
import com.elraTec.models.providers.CMSIronSource;
import com.elraTec.models.providers.CMSProvider;
import com.elraTec.models.providers.CMSUnityAdsProvider;
import com.elraTec.models.providers.CMSWBAdsProvider;
import com.elraTec.models.providers.CMSWCrossPromotionForceProvider;
import com.elraTec.models.providers.CMSWCrossPromotionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CMSGetOptionParser extends CMSParser {

    //the current action
    private CMSAction currentAction;

    //the current provider
    private CMSProvider currentProvider;

    //the hashmap which will define the default provider
    private HashMap<String,CMSProvider> defaultProvider;

    //the hashmap which will describe the app option fields
    private HashMap<String, HashMap<String,String>>appOptions;

    //a hashmap which will hold the currnet fields for an app option
    private HashMap<String,String>currentFields;

    //keep a list with all unityads placemnt (zone IDs)
    private ArrayList<String>allUnityPlacement;

    //a list with all crosspromotion force ads
    private ArrayList<CMSAdWebAd> crossPromotionForceAds;

    //a list with all crosspromotion ads
    private ArrayList<CMSAdWebAd> crossPromotionAds;

    //a list with all WebBird ads
    private ArrayList<CMSAdWebAd> wbAds;

    //the type of the current add that is being parsed; 0 - cross promotion force ad, 1 - cross promotion ad, 2 - webBird ad
    private int currentTypeOfAd;

    //the current ad web add which is beign parsed
    private CMSAdWebAd mCurrentCmsAdWebAd;

    //the current app option id
    private String currentAppOptionId;

    //the current action id
    private String currentActionId;

    //keep the active actionsS
    private ConcurrentHashMap<String,CMSAction>actions;

    //current provider id
    private String currentProviderId;

    //the unity placement for banner
    private String unityBannerPlacement;

    //is ad removed?
    private boolean isAdRemoved;

    //is parsing ads ok
    private boolean getAdsStatus;

    /**
     * Read from the consent attribute of the app element. Text that is not a number gives 0, and a
     * missing attribute keeps the earlier value.
     */
    private int consentVersion = 0;

    public void setConsentVersion(int consentVersion) {
        this.consentVersion = consentVersion;
    }

    public int getConsentVersion() {
        return consentVersion;
    }

    //constructor for this class
    public CMSGetOptionParser(Activity activity){
        super(activity);
        //initialize defaul provider as every provider for this plugin will start with -
        defaultProvider= new HashMap<>();


        appOptions= new HashMap<>();
        actions= new ConcurrentHashMap<>();

        //init the unity place List
        currentFields= new HashMap<>();
        allUnityPlacement= new ArrayList<>();
        currentTypeOfAd=0;
        getAdsStatus=false;
        // Empty instances let an option element seen before any action call
        // currentAction.getType() without a null, and let clearAll run before any parse.
        currentAction= new CMSAction();
        currentProvider= new CMSProvider();

        crossPromotionForceAds= new ArrayList<>();
        crossPromotionAds= new ArrayList<>();
        wbAds= new ArrayList<>();

        // Empty ids mean a provider seen before any action keeps its raw id as its key.
        currentAppOptionId="";
        currentActionId="";
        currentProviderId="";
    }

    //get the active actions
    public ConcurrentHashMap<String,CMSAction> getActions(){
        return actions;
    }

    /**
     * False when no action with this id was parsed; otherwise the flag that canDisable="YES" set.
     */
    public boolean canActionDisabled(String actionId){
        if(actions.get(actionId)!=null)
            return actions.get(actionId).isCanDisable();
        else
            return false;
    }
    //get number of actionsS
    public int getNumberOfActions(){
        return actions.size();
    }

    /**
     * Counts distinct orderId values, since a repeated orderId replaces the earlier field map.
     */
    public int getNumberOfAppOption(){
        return appOptions.size();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);

        //the "app" tag carries the consent version
        if(localName.equalsIgnoreCase("app")){

            if(atts.getValue("consent")!=null){
                try {
                    // For example consent="3" gives 3 and consent="abc" gives 0.
                    consentVersion= Integer.valueOf(atts.getValue("consent"));
                }catch (NumberFormatException e){
                    consentVersion= 0;
                }
            }
        }else if(localName.equalsIgnoreCase("action")){
            // An action without an id keeps the previous action's id, so on close it replaces that
            // action in actions.
            if(atts.getValue("id")!=null){
                currentActionId= atts.getValue("id");
            }
            currentAction= new CMSAction();
            // The type, fire, order and canDisable attributes must be present. A missing one makes
            // Integer.valueOf throw NumberFormatException or a string call throw
            // NullPointerException out of this callback.
            currentAction.setType(mActivity,Integer.valueOf(atts.getValue("type")));
            currentAction.setActionID(currentActionId);
            // A non-empty fire wins, and frequency is read only when fire is empty; fire="" with
            // frequency="5" sets frequency 5.
            if(atts.getValue("fire").length()>0){
                currentAction.setFire(atts.getValue("fire"));
            }
            else{
                currentAction.setFrequency(Integer.valueOf(atts.getValue("frequency")));
            }
            currentAction.setOrder(Integer.valueOf(atts.getValue("order")));
            // Any value other than YES, in any case, leaves the CMSAction default in place.
            if(atts.getValue("canDisable").equalsIgnoreCase("YES"))
                currentAction.setCanDisable(true);
        }else if(localName.equalsIgnoreCase("provider")){
            currentProviderId= atts.getValue("id");
            // Ids starting with "-" are default providers shared by all actions. The first one
            // parsed is stored in defaultProvider when its element closes, and later actions reuse
            // that same instance. Weight and ID set below therefore change it for every action
            // that holds it.
            if(currentProviderId.startsWith("-") && defaultProvider.get(currentProviderId)!=null)
                currentProvider=defaultProvider.get(currentProviderId);
            else{
                //admob
                if(currentProviderId.replace("-","").equalsIgnoreCase("6")){
                    // The dash is stripped before matching, so both "6" and "-6" reach this branch
                    // and build the same provider class.
                    currentProvider= new CMSAdMobProvider();
                }else if(currentProviderId.replace("-","").equalsIgnoreCase("35") && CMSMain.hasCrossPromotion){
                    // These three cross promotion classes are built only when
                    // CMSMain.hasCrossPromotion is set; otherwise their ids fall through to null.
                    currentProvider= new CMSWCrossPromotionForceProvider(mActivity);
                }else if(currentProviderId.replace("-","").equalsIgnoreCase("31") && CMSMain.hasCrossPromotion){
                    currentProvider= new CMSWBAdsProvider(mActivity);
                }else if(currentProviderId.replace("-","").equalsIgnoreCase("29") && CMSMain.hasCrossPromotion){
                    currentProvider= new CMSWCrossPromotionProvider(mActivity);
                }else if(currentProviderId.replace("-","").equalsIgnoreCase("18")){
                    currentProvider= new CMSFacebookAdsProvider();
                }else if(currentProviderId.replace("-","").equalsIgnoreCase("24")){
                    currentProvider= new CMSUnityAdsProvider();
                }
                else if(currentProviderId.replace("-","").equalsIgnoreCase("42")){
                    currentProvider= new CMSIronSource();
                }
                else if(currentProviderId.replace("-","").equalsIgnoreCase("37")){
                    currentProvider= new CMSAppLovinProvider();
                }else{
                    // A null provider makes the weight, the options and the close step skip this
                    // element until the next provider starts.
                    currentProvider= null;
                }
            }

            // Non-default ids get the action id as a prefix, so the same provider under two
            // actions has distinct keys; action "7" with provider "24" gives "724". Default ids
            // such as "-24" keep their form so they match defaultProvider.
            if(!currentProviderId.startsWith("-"))
                currentProviderId= currentActionId + currentProviderId;

            if(currentProvider !=null) {
                // The weight must be numeric; a missing or non-numeric weight throws
                // NumberFormatException.
                currentProvider.setWeight(Integer.valueOf(atts.getValue("weight")));
                currentProvider.setProviderID(currentProviderId);
            }

        }
        else if(localName.equalsIgnoreCase("option")){
            //put option into current provider

            if (currentProvider != null) {
                // Options go to the provider now open, which may be a shared default instance;
                // when it is null they are dropped.
                currentProvider.putOption(atts.getValue("id"), atts.getValue("value"));
            }
            //collect all unityplacements, if that is the case
            if(atts.getValue("id")!=null && atts.getValue("value")!=null && atts.getValue("id").equalsIgnoreCase("176") && atts.getValue("value").length()>1){
                // Values of option id 176 longer than one character are collected once each,
                // whatever the provider, even when currentProvider is null.
                if(!allUnityPlacement.contains(atts.getValue("value")))
                    allUnityPlacement.add(atts.getValue("value"));
                // Inside a banner-type action the latest such value wins, so a later banner action
                // overwrites an earlier one's placement.
                if(currentAction.getType()==CMSConstants.BANNER_TYPE){
                        unityBannerPlacement=atts.getValue("value") ;
                    }
                }

        }else if(localName.equalsIgnoreCase("appOption")){
            // The fields of this appOption go into the reused currentFields map, which endElement
            // copies when the element closes.
            currentAppOptionId= atts.getValue("orderId");
            //empty the currentFields
            currentFields.clear();
        }else if(localName.equalsIgnoreCase("field")){
            // Within one appOption a repeated field orderId keeps its last value.
            currentFields.put(atts.getValue("orderId"),atts.getValue("value"));
        }

        //set the type of the ads that follow
        if(localName.equalsIgnoreCase("crossPromotionForce")){
            // The type set here lasts until another section element starts, so every later ad goes
            // to the matching list. Ads before any section use the starting value 0.
            currentTypeOfAd=0;
        }else if( localName.equalsIgnoreCase("crossPromotion")){
            currentTypeOfAd=1;
        }else if( localName.equalsIgnoreCase("wbAds")){
            currentTypeOfAd=2;
        }
        //when starting to parse an ad, we need to clear the lists
        else if( localName.equalsIgnoreCase("ad")){
            // A new object per ad element; the creative and type children that follow attach to
            // this instance.
            mCurrentCmsAdWebAd = new CMSAdWebAd();
            mCurrentCmsAdWebAd.getCreativesForIcon().clear();
            mCurrentCmsAdWebAd.getCreativesForSplashH().clear();
            mCurrentCmsAdWebAd.getCreativesForSplashV().clear();

            if(atts.getValue("identityID")!=null) {
                mCurrentCmsAdWebAd.setIdentityID(atts.getValue("identityID"));
            }
            if(atts.getValue("minOs")!=null) {
                mCurrentCmsAdWebAd.setMinOs(atts.getValue("minOs"));
            }
            if(atts.getValue("maxOs")!=null) {
                mCurrentCmsAdWebAd.setMaxOs(atts.getValue("maxOs"));
            }
            if(atts.getValue("link")!=null) {
                mCurrentCmsAdWebAd.setLink(atts.getValue("link"));
            }
            if(atts.getValue("location")!=null) {
                mCurrentCmsAdWebAd.setLocation(atts.getValue("location"));
            }
            if(atts.getValue("id")!=null) {
                mCurrentCmsAdWebAd.setAdID(atts.getValue("id"));
            }
            if(atts.getValue("name")!=null) {
                // Names of two characters or fewer become "Ad", and a missing name leaves the
                // title unset.
                if(atts.getValue("name").length()>2)
                    mCurrentCmsAdWebAd.setTitle(atts.getValue("name"));
                else
                    mCurrentCmsAdWebAd.setTitle("Ad");
            }
            if(atts.getValue("callToAction")!=null) {
                // BANNER_DEFAULT_TEXT is used when callToAction is missing or is two characters or
                // fewer.
                if(atts.getValue("callToAction").length()>2) {
                    mCurrentCmsAdWebAd.setCallToAction(atts.getValue("callToAction"));
                }else{
                    mCurrentCmsAdWebAd.setCallToAction(CMSConstants.BANNER_DEFAULT_TEXT);
                }
            }else{
                mCurrentCmsAdWebAd.setCallToAction(CMSConstants.BANNER_DEFAULT_TEXT);
            }
            if(atts.getValue("trackingPixel")!=null){
                mCurrentCmsAdWebAd.setTrackingPixel(atts.getValue("trackingPixel"));
            }
            if(atts.getValue("advertisingID")!=null){
                CMSHelperFunctions.getIdThread(mActivity);
                mCurrentCmsAdWebAd.setAdvertisingID(atts.getValue("advertisingID"));
            }
            if(atts.getValue("uuid")!=null){
                mCurrentCmsAdWebAd.setUuid(atts.getValue("uuid"));
            }
            if(atts.getValue("identity")!=null){
                mCurrentCmsAdWebAd.setIdentity(atts.getValue("identity"));
            }
            if(atts.getValue("placement")!=null){
                mCurrentCmsAdWebAd.setPlacement(atts.getValue("placement"));
            }
            if(atts.getValue("SHA1advertisingID")!=null){
                mCurrentCmsAdWebAd.setSHA1advertisingID(atts.getValue("SHA1advertisingID"));
            }
            if(atts.getValue("SHA1uuid")!=null){
                mCurrentCmsAdWebAd.setSHA1uuid(atts.getValue("SHA1uuid"));
            }
            if(atts.getValue("MD5advertisingID")!=null){
                mCurrentCmsAdWebAd.setMD5advertisingID(atts.getValue("MD5advertisingID"));
            }
            if(atts.getValue("MD5uuid")!=null){
                mCurrentCmsAdWebAd.setMD5uuid(atts.getValue("MD5uuid"));
            }
            if(atts.getValue("Creative")!=null){
                mCurrentCmsAdWebAd.setCreative(atts.getValue("Creative"));
            }
            if(atts.getValue("ad")!=null){
                mCurrentCmsAdWebAd.setAd(atts.getValue("ad"));
            }
            if(atts.getValue("identityAndAdAndCreative")!=null){
                mCurrentCmsAdWebAd.setIdentityAndAdAndCreative(atts.getValue("identityAndAdAndCreative"));
            }
            if(atts.getValue("identityAndAd")!=null){
                mCurrentCmsAdWebAd.setIdentityAndAd(atts.getValue("identityAndAd"));
            }
            if(atts.getValue("adAndCreative")!=null){
                mCurrentCmsAdWebAd.setAdAndCreative(atts.getValue("adAndCreative"));
            }
        }else if( localName.equalsIgnoreCase("creative")) {
            // A creative needs both type and link. creativeID only selects the constructor, and
            // the type string is passed on to addCreative.
            if(atts.getValue("type")!=null && atts.getValue("link")!=null ) {
                if(atts.getValue("creativeID")!=null) {
                    mCurrentCmsAdWebAd.addCreative(new CMSCreative(atts.getValue("creativeID"), atts.getValue("link")), atts.getValue("type"));
                }
                else{
                    mCurrentCmsAdWebAd.addCreative(new CMSCreative(atts.getValue("link")), atts.getValue("type"));
                }
            }

        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The clone gives each appOption its own map, since currentFields is cleared and refilled
        // by the next appOption start.
        if (localName.equalsIgnoreCase("appOption")) {
            //add this to the hashmap
            appOptions.put(currentAppOptionId, (HashMap<String, String>) currentFields.clone());
        }

        //when provider is ready, we add it to the current action
        else if(localName.equalsIgnoreCase("provider")){
            // A default provider is stored in defaultProvider even when it is not added to the
            // action, and only the first instance for a given id is kept.
            if(currentProvider !=null) {
                // A provider is left out only when ads are removed and the action can be disabled;
                // with isAdRemoved true and canDisable false it is still added.
                if(!isAdRemoved || !currentAction.isCanDisable())
                    currentAction.putProvider(currentProviderId, currentProvider);

                //if this is default provider, we need to add it to default
                if(currentProviderId.startsWith("-") && defaultProvider.get(currentProviderId)==null)
                    defaultProvider.put(currentProviderId,currentProvider);
            }
        }
        //when action is ready we add it to the list
        else if(localName.equalsIgnoreCase("action")){
            //put the action to the actions list
            actions.put(currentActionId,currentAction);
        }
        else if(localName.equalsIgnoreCase("app")){
            //notify that options are ok
            setLoadStatus(true);
        }else if(localName.equalsIgnoreCase("ads")){
            // getAds resets this flag before fetching, so true means the ads feed was read up to
            // its closing ads element.
            getAdsStatus =true;
        }
        //if this is ad, we need to add it to the ad array
        if (localName.equalsIgnoreCase("ad")) {
            //do the magic here, only if ad is not already installed
            if (!CMSHelperFunctions.isAppInstaled(mActivity,mCurrentCmsAdWebAd.getIdentityID())) {
                //compare min android version now
                boolean canShow = true;
                // Ads whose identityID is installed are dropped. The rest are checked against the
                // OS bounds using CMSVersionAndr ordering; for instance RELEASE "8.1" below minOs
                // "9" hides the ad.
                if (mCurrentCmsAdWebAd.getMinOs() != null) {
                    if (new CMSVersionAndr(Build.VERSION.RELEASE).compareTo(new CMSVersionAndr(mCurrentCmsAdWebAd.getMinOs())) < 0) {
                        canShow = false;
                    }
                }

                //compare for max version
                if (mCurrentCmsAdWebAd.getMaxOs() != null && canShow) {
                    // The upper bound is checked only when the lower one passed; RELEASE "12"
                    // above maxOs "11" hides the ad.
                    if (new CMSVersionAndr(Build.VERSION.RELEASE).compareTo(new CMSVersionAndr(mCurrentCmsAdWebAd.getMaxOs())) > 0) {
                        canShow = false;
                    }
                }


                // Ads that pass go to the list chosen by the most recent section element.
                if(canShow){
                    //compare for ad type
                    switch (currentTypeOfAd){
                        case 0:
                            //add ads for cross promotion force
                            crossPromotionForceAds.add(mCurrentCmsAdWebAd);
                            break;
                        case 1:
                            crossPromotionAds.add(mCurrentCmsAdWebAd);
                            break;
                        case 2:
                            //add ads for web bird
                            wbAds.add(mCurrentCmsAdWebAd);
                            break;
                    }
                }
            }
        }else if(localName.equalsIgnoreCase("type")){
            // The element text comes from getCurrentValue. Text that is not a number is ignored,
            // so the ad just gets no type from that element.
            try{
                mCurrentCmsAdWebAd.addForAdType(Integer.valueOf(getCurrentValue().toString()));
            }catch (NumberFormatException nfe){

            }
        }
    }

    /**
     * The live list is returned, and getAds clears it in place.
     */
    public ArrayList<CMSAdWebAd> getWbAds() {
        return wbAds;
    }

    public ArrayList<CMSAdWebAd> getCrossPromotionForceAds() {
        return crossPromotionForceAds;
    }

    public ArrayList<CMSAdWebAd> getCrossPromotionAds() {
        return crossPromotionAds;
    }

    /**
     * Load status starts false and turns true only when the app element closes.
     */
    public void getOptions(){
        setLoadStatus(false);
        parseXml(CMSPhScr.opt());
    }

    /**
     * The three ad lists are emptied before the fetch so repeated calls do not pile up ads.
     * actions, app options and placements are not touched here.
     */
    public void getAds() {
        getAdsStatus =false;
        //clear the get arrays first
        crossPromotionForceAds.clear();
        wbAds.clear();
        crossPromotionAds.clear();
        parseFromNet(CMSPhScr.adt());
    }

    /**
     * Null when the app option is unknown or has no field with that orderId.
     */
    public String getFieldForAppOption(String appOption, String fieldName){
        HashMap<String,String>appOptionHashMap= appOptions.get(appOption);
        if(appOptionHashMap!=null){
            return appOptionHashMap.get(fieldName);
        }
        return null;
    }

    /**
     * Grows across parses until clearAll empties it.
     */
    public ArrayList<String> getAllUnityPlacement() {
        return allUnityPlacement;
    }

    public boolean getAdsStatus() {
        return getAdsStatus;
    }

    /**
     * Empties the option maps and the current objects. The ad lists, unityBannerPlacement and
     * consentVersion keep their values.
     */
    public void clearAll() {
        if(defaultProvider !=null){
            defaultProvider.clear();
        }
        if(actions !=null){
            actions.clear();
        }
        if(currentFields !=null){
            currentFields.clear();
        }
        if(appOptions !=null){
            appOptions.clear();
        }
        if(allUnityPlacement !=null){
            allUnityPlacement.clear();
        }
        if(currentProvider !=null){
            currentProvider.clear();
        }
        if(currentAction !=null){
            currentAction.clear();
        }
    }

    /**
     * Null until an option with id 176 is parsed inside a banner-type action.
     */
    public String getUnityBannerPlacement() {
        return unityBannerPlacement;
    }

    /**
     * Read in endElement for each provider, so it affects only parses started after this call.
     */
    public void setAdRemoved(boolean adRemoved) {
        isAdRemoved = adRemoved;
    }
}
