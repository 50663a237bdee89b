package app.push.format;

import app.push.event.PushEvent;

/**
 * The log text of a parsed push event: its name and parameters (null for a payload that did not
 * parse that far).
 */
public final class EventFormatter {

    private EventFormatter() {
    }

    public static String format(PushEvent event) {
        return "PushEvent{event=" + event.getEventName() + ", event_params=" + event.getEventParams() + "}";
    }
}
