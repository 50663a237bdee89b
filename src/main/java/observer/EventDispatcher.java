/*
 * Keeps a set of observers per integer event type for subclasses: addObserver registers,
 * removeObserver unregisters, and dispatchEvent, which only calls notifyObservers, calls update on
 * each observer registered for that type.
 */
package observer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class EventDispatcher {

    private Map<Integer, Set<EventObserver>> observers;

    public EventDispatcher() {
        observers = new HashMap<>();
    }

    protected void addObserver(int eventType, EventObserver observer) {
        // Because each type holds a HashSet, adding the same observer twice leaves one entry, so
        // it is notified once per dispatch, in no defined order.
        if(observers.containsKey(eventType)) {
            observers.get(eventType).add(observer);
        }
        else {
            Set<EventObserver> newSet = new HashSet<>();
            newSet.add(observer);
            observers.put(eventType, new HashSet<>(newSet));
        }
    }

    protected void notifyObservers(int eventType) {
        if(this.observers.containsKey(eventType)) {
            for(EventObserver observer : this.observers.get(eventType)) {
                observer.update(eventType);
            }
        }
    }

    protected void removeObserver(int eventType, EventObserver observer) {
        if(this.observers.containsKey(eventType)) {
            this.observers.get(eventType).remove(observer);
        }
    }

    protected void dispatchEvent(int eventType) {
        notifyObservers(eventType);
    }
}
