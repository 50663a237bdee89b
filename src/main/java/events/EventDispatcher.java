package events;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

import observer.EventObserver;
import sms.SmsMessage;

/**
 * The app's dispatcher of numbered events: observers subscribe to an event number and are
 * updated each time it is dispatched.
 */
public final class EventDispatcher extends observer.EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /** Listeners of the short messages the SMS receiver and the notification sensor dispatch. */
    private static final CopyOnWriteArraySet<SmsEventListener> smsListeners = new CopyOnWriteArraySet<>();

    private EventDispatcher() {}

    public static void register(Context context, SmsEventListener listener) {
        smsListeners.add(listener);
    }

    public static void unregister(Context context, SmsEventListener listener) {
        smsListeners.remove(listener);
    }

    public static void dispatch(SmsMessage sms) {
        for (SmsEventListener listener : smsListeners) {
            listener.onSms(sms);
        }
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(int eventType, EventObserver observer) {
        addObserver(eventType, observer);
    }

    public synchronized void unsubscribe(int eventType, EventObserver observer) {
        removeObserver(eventType, observer);
    }

    /** Updates the observers of the event number. */
    public synchronized void dispatch(int eventType) {
        dispatchEvent(eventType);
    }
}
