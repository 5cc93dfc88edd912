/*
 * Subscribers sit in one synchronized list on a shared default instance; post copies that list and
 * matches handler methods by name and parameter type at each call.
 */
package net.garrimex.core.util.bus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * In-process publish and subscribe: post hands an event to every public onEvent method of the
 * registered subscribers whose parameter type accepts it, on the posting thread.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        // A duplicate registration is ignored, so each matching method of a subscriber runs once
        // per post.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> receivers;
        synchronized (this) {
            // The snapshot is taken under the lock, so handlers can register or unregister during
            // delivery without disturbing the loop.
            receivers = new ArrayList<>(subscribers);
        }
        for (Object subscriber : receivers) {
            for (Method method : subscriber.getClass().getMethods()) {
                // A subscriber with both onEvent(Object) and onEvent(UpdateTitleEvent) gets an
                // UpdateTitleEvent twice, once per method.
                if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // The first failing handler stops delivery, so subscribers later in the
                        // list do not get that event.
                        throw new IllegalStateException("onEvent failed for " + event, e);
                    }
                }
            }
        }
    }
}
