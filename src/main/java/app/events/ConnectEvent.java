/*
 * Parses the app fields JSON of a push message into an event name, its parameters, and the target
 * and source app and device IDs. Any bad input marks the object invalid rather than throwing. The
 * checks run in a fixed order and stop at the first failure, so every field after that point stays
 * null. EventsManager.parseBundle builds one per bundle and returns null for invalid ones.
 */
package app.events;

import app.settings.JsonMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event carried in the app fields of a push message.
 */
public class ConnectEvent {

    private String event;
    private JSONObject eventParams;
    private String targetAppId;
    private String targetDeviceId;
    private String sourceAppId;
    private String sourceDeviceId;

    /**
     * Set on any failed check. Callers read it through isInvalid().
     */
    private boolean invalid;

    ConnectEvent(String jsonEvent) {
        event = null;
        eventParams = null;
        targetAppId = null;
        targetDeviceId = null;

        sourceAppId = null;
        sourceDeviceId = null;
        invalid = false;

        try {
            if (jsonEvent == null) {
                // A null payload, such as a bundle without app_fields, is invalid before any
                // parsing.
                invalid = true;
                return;
            }

            JSONObject eventObject = new JSONObject(jsonEvent);

            event = eventObject.optString("event");
            // optString gives an empty string for a missing key, so a missing event fails through
            // isEmpty(). An event named command is also rejected.
            if (event == null || event.isEmpty() || event.equals("command")) {
                invalid = true;
                return;
            }

            // The parameters must be a JSON object. Any other value reads as null and fails.
            eventParams = eventObject.optJSONObject("event_params");
            if (eventParams == null) {
                invalid = true;
                return;
            }

            JSONObject targetObject = eventObject.optJSONObject("connect_target");
            if (targetObject == null) {
                invalid = true;
                return;
            }

            // Target is checked before source, and within each the device ID comes before the app
            // ID. For example, a target without app_id leaves targetDeviceId set and all source
            // fields null.
            targetDeviceId = targetObject.optString("device_id");
            if (targetDeviceId.isEmpty()) {
                invalid = true;
                return;
            }

            targetAppId  = targetObject.optString("app_id");
            if (targetAppId.isEmpty()) {
                invalid = true;
                return;
            }

            JSONObject sourceObject = eventObject.optJSONObject("connect_source");
            if (sourceObject == null) {
                invalid = true;
                return;
            }

            sourceDeviceId = sourceObject.optString("device_id");
            if (sourceDeviceId.isEmpty()) {
                invalid = true;
                return;
            }

            sourceAppId  = sourceObject.optString("app_id");
            if (sourceAppId.isEmpty()) {
                invalid = true;
                return;
            }

        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the opt getters return
            // defaults instead.
            invalid = true;
        }
    }


    public String getEvent() {
        return event;
    }

    public JSONObject getEventParams() {
        return this.eventParams;
    }

    boolean isInvalid() {
        return invalid;
    }

    @Override
    public String toString() {
        // parseBundle logs this even for invalid events, so partly filled fields show up in the
        // log.
        return JsonMapper.toJson(this);
    }

}
