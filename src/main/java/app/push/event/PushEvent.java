/*
 * Parses a push payload's JSON text into an event, checking that it has a non-empty name other
 * than "command" and an event_params object. It also requires connect_target and connect_source
 * objects, each with a non-empty device_id and app_id. The first failed check, a null input or
 * malformed JSON sets invalid and stops parsing, leaving later fields null.
 * PushEventSender.parseBundle builds these and discards invalid ones.
 */
package app.push.event;

import app.push.format.EventFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class PushEvent {
    private String eventName = null;
    private JSONObject eventParams = null;
    private String appId = null;
    private String deviceId = null;
    private String sourceAppId = null;
    private String sourceDeviceId = null;

    private boolean invalid = false;

    /**
     * Example:
     * {"event":"x","event_params":{},"connect_target":{"device_id":"d","app_id":"a"},"connect_source":{"device_id":"s","app_id":"b"}}
     * is valid. An empty event_params object is accepted but a missing one is not. optString
     * yields "" for a missing key, which is why emptiness is tested.
     */
    PushEvent(String event_data) {

        try {
            if (event_data == null) {
                this.invalid = true;
                return;
            }

            JSONObject event_obj = new JSONObject(event_data);
            this.eventName = event_obj.optString("event");

            if (this.eventName.isEmpty() || this.eventName.equals("command")) {
                this.invalid = true;
                return;
            }

            this.eventParams = event_obj.optJSONObject("event_params");
            if (this.eventParams == null) {
                this.invalid = true;
                return;
            }

            JSONObject target_obj = event_obj.optJSONObject("connect_target");
            if (target_obj == null) {
                this.invalid = true;
                return;
            }
            this.deviceId = target_obj.optString("device_id");
            if (this.deviceId.isEmpty()) {
                this.invalid = true;
                return;
            }

            this.appId = target_obj.optString("app_id");
            if (this.appId.isEmpty()) {
                this.invalid = true;
                return;
            }

            JSONObject src_obj = event_obj.optJSONObject("connect_source");
            if (src_obj == null) {
                this.invalid = true;
                return;
            }
            this.sourceDeviceId = src_obj.optString("device_id");
            if (this.sourceDeviceId.isEmpty()) {
                this.invalid = true;
                return;
            }
            this.sourceAppId = src_obj.optString("app_id");
            if (this.sourceAppId.isEmpty()) {
                this.invalid = true;
                return;
            }

        } catch (JSONException ex) {
            this.invalid = true;
        }
    }

    public String getEventName() {
        return this.eventName;
    }

    public JSONObject getEventParams() {
        return this.eventParams;
    }

    boolean isInvalid() {
        return this.invalid;
    }

    /**
     * Delegates to EventFormatter, so logging an event shows whatever that formatter includes.
     */
    @Override
    public String toString() {
        return EventFormatter.format(this);
    }
}
