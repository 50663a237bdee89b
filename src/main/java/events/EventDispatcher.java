package events;

import observer.EventObserver;

/**
 * The app's dispatcher of numbered events: observers subscribe to an event number and are
 * updated each time it is dispatched.
 */
public final class EventDispatcher extends observer.EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private EventDispatcher() {}

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(int eventType, EventObserver observer) {
        addObserver(eventType, observer);
    }

    public synchronized void unsubscribe(int eventType, EventObserver observer) {
        removeObserver(eventType, observer);
    }
}
