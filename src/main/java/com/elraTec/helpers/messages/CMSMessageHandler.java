/*
 * Keeps a list of observers guarded by a private lock and hands each posted notification to every
 * observer registered at the moment of posting. register rejects null and ignores duplicates.
 */
package com.elraTec.helpers.messages;

import java.util.ArrayList;
import java.util.List;

public class CMSMessageHandler implements CMSSubject {

    private final Object MUTEX = new Object();
    private List<CMSObserver> observers = new ArrayList<>();

    public void register(CMSObserver observer) {
        if (observer == null) throw new NullPointerException("Null Observer");
        synchronized (MUTEX) {
            if (!observers.contains(observer)) observers.add(observer);
        }
    }

    public void unregister(CMSObserver observer) {
        synchronized (MUTEX) {
            observers.remove(observer);
        }
    }

    public void postNotification(Object notification) {
        List<CMSObserver> observersLocal = null;
        synchronized (MUTEX) {
            // The list is copied under the lock and observers are called outside it. Observers may
            // then register or unregister during delivery without a
            // ConcurrentModificationException.
            observersLocal = new ArrayList<>(this.observers);
        }
        for (CMSObserver obs : observersLocal)
            obs.receiveNotification(notification);
    }
}
