/*
 * A lazily created, process-wide CMSMessageHandler channel. getInstance is synchronized, so it
 * yields one instance.
 */
package com.elraTec.helpers.messages;

public class CMSUnityMessageHandler extends CMSMessageHandler {
    private static CMSUnityMessageHandler sInstance;

    public static synchronized CMSUnityMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSUnityMessageHandler();
        }
        return sInstance;
    }
}
