package app.payload;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import app.event.model.Event2;
import tasks.CloudTask;

/**
 * A behaviour (BX) event as it is sent live to the cloud: the event's JSON, named by its type.
 */
public class EventPayload extends CloudTask {

    private final String eventName;
    private final String packageName;
    private final JSONObject json;

    private EventPayload(String eventName, String packageName, JSONObject json) {
        this.eventName = eventName;
        this.packageName = packageName;
        this.json = json;
    }

    /**
     * @throws NoSuchFieldException when the event names no app: a BX event is about one app
     */
    public static EventPayload fromEvent(AppContext context, Event2 event) throws JSONException, NoSuchFieldException {
        String packageName = event.getPackageName();
        if (packageName == null) {
            throw new NoSuchFieldException("pkn");
        }
        return new EventPayload(event.getEventType().name(), packageName, event.toJson(context));
    }

    public String getEventName() {
        return eventName;
    }

    public String getPackageName() {
        return packageName;
    }

    public JSONObject toJson() {
        return json;
    }
}
