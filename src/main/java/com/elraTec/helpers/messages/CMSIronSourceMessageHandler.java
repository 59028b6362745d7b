/*
 * A lazily created, process-wide CMSMessageHandler channel. getInstance is synchronized, so
 * concurrent first calls get one shared instance.
 */
package com.elraTec.helpers.messages;

public class CMSIronSourceMessageHandler extends CMSMessageHandler {
    private static CMSIronSourceMessageHandler sInstance;

    public static synchronized CMSIronSourceMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSIronSourceMessageHandler();
        }
        return sInstance;
    }
}
