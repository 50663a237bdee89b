package app.event.model;

import app.payload.EventPayload;

/**
 * Implementations receive either a built Event2 or only a raw EventPayload.
 */
public interface EventListener {
    //either a properly-built event
    public void onEvent(Event2 event);
    //or just the event payload
    public void onEventPayload(EventPayload event);
}
