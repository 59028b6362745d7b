/*
 * The contract for a subject that holds observers and broadcasts notifications to all of them.
 */
package com.elraTec.helpers.messages;

public interface CMSSubject {
    void register(CMSObserver observer);

    void unregister(CMSObserver observer);

    void postNotification(Object notification);
}
