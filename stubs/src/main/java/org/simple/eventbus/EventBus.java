// Stand-in for AndroidEventBus (org.simple:androideventbus), which no registry serves. Only the
// members the app calls: the default bus and register/unregister of a subscriber. Nothing in the
// app posts on this bus, and its one registrant (KingReaderApp) has no subscriber methods.
package org.simple.eventbus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final Set<Object> subscribers = new CopyOnWriteArraySet<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Only stores the object in a set, unlike AndroidEventBus, which also scans it for subscriber
     * methods.
     */
    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
