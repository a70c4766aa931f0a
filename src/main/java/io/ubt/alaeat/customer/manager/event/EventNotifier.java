/*
 * Listeners are kept per event name in a concurrent map of copy-on-write lists, so register and
 * post may overlap across threads. post calls each listener on the posting thread, in registration
 * order. An unknown name does nothing, and listeners stay registered for the life of the process.
 */
package io.ubt.alaeat.customer.manager.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide events by name: a post reaches the listeners registered for that name.
 */
public class EventNotifier {
    private static final EventNotifier INSTANCE = new EventNotifier();

    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventNotifier getInstance() {
        return INSTANCE;
    }

    public void register(String event, EventListener listener) {
        // Registering the same listener twice adds it twice, so it is then called twice per post.
        listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void post(String event, Object data) {
        List<EventListener> registered = listeners.get(event);
        if (registered != null) {
            for (EventListener listener : registered) {
                listener.onEvent(event, data);
            }
        }
    }

    public interface EventListener {
        void onEvent(String event, Object data);
    }
}
