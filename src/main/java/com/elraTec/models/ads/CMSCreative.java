/*
 * Holds one creative's link and its creative ID. CMSWebProviderNEW downloads the link for a banner
 * or interstitial and passes the ID into the ad's click link.
 */
package com.elraTec.models.ads;

/**
 * One image of an ad: its link and, when the server names one, its creative ID.
 */
public class CMSCreative {
    private String creativeID = "";
    private String link;

    public CMSCreative(String link) {
        this.link = link;
    }

    public CMSCreative(String creativeID, String link) {
        this.creativeID = creativeID;
        this.link = link;
    }

    public String getCreativeID() {
        return creativeID;
    }

    public String getLink() {
        return link;
    }
}
