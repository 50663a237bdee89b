/*
 * Callback that EventDispatcher invokes with the event type the observer was registered for.
 */
package observer;

public interface EventObserver {
    void update(int eventType);
}
