/*
 * A lazily created, process-wide CMSMessageHandler channel. getInstance is synchronized, so
 * concurrent first calls get one shared instance.
 */
package com.elraTec.helpers.messages;

public class CMSAdMobRewardMessageHandler extends CMSMessageHandler {
    private static CMSAdMobRewardMessageHandler sInstance;

    public static synchronized CMSAdMobRewardMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSAdMobRewardMessageHandler();
        }
        return sInstance;
    }
}
