package app.module;

import java.util.concurrent.ConcurrentLinkedQueue;

import events.QueuedEvent;

/**
 * A startable and stoppable unit that exposes a thread-safe queue of its pending events.
 */
public interface Module {
    /**
     * Starts the module.
     */
    void start();

    /**
     * Stops the module.
     */
    void stop();

    /**
     * Retrieves the queue of events of the module.
     *
     * @return the event queue
     */
    ConcurrentLinkedQueue<QueuedEvent> getEventQueue();

    /**
     * Retrieves the module name.
     *
     * @return the module name
     */
    String getName();
}
