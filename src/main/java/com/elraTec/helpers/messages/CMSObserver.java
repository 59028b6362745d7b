/*
 * A callback that receives every notification a subject posts, as a plain Object.
 */
package com.elraTec.helpers.messages;

public interface CMSObserver {
    void receiveNotification(Object notification);
}
