/*
 * Keeps push registration records and tokens in a private SharedPreferences file. Each record is
 * stored as a JSON string under a key the caller chooses, and two fixed keys hold a global token
 * and a dispatch webhook. The single instance comes from getInstance. The inner RegistrationData
 * either parses a stored string or builds a new object from fields, then turns it back into a
 * string for saving. Status updates read a record, change its status field and write it back.
 * Every write goes through apply, so the change is visible in memory at once while the disk write
 * happens later.
 */
package com.bd.android.connect.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class PushSettings {
    private static PushSettings instance;
    private SharedPreferences prefs;

    private PushSettings(Context context){
        prefs = context.getSharedPreferences("PREF_CONNECT_GCM_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized lazy creation. The preferences of the first caller's context are kept, and
     * contexts passed later are ignored.
     */
    static synchronized PushSettings getInstance(Context context){
        if (instance == null){
            instance = new PushSettings(context);
        }
        return instance;
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }

    void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    Set<String> getAllKeys() {
        return prefs.getAll().keySet();
    }

    /**
     * Gives an empty string, not null, when no webhook is stored.
     */
    String getDispatchWebhook() {
        return prefs.getString("connect.pref.key.dispatch.meta.webhook", "");
    }

    public String getGlobalToken() {
        return prefs.getString("connect.pref.key.fcm.global.token", null);
    }

    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    /**
     * A missing key gives an empty JSON object, so the result is "". A stored string that does not
     * parse leaves the JSON null, so the result is null.
     */
    String getStatus(String keyStatus) {
        return new RegistrationData(getValue(keyStatus)).getStatus();
    }

    /**
     * Both app_id and sender_id must be non-empty. optString gives "" for an absent field, so the
     * isEmpty checks cover missing fields. The null checks only matter when the stored string
     * failed to parse.
     */
    public boolean hasValidRegistration(String prefKey){
        RegistrationData data = new RegistrationData(getValue(prefKey));

        return data.getAppId() != null && !data.getAppId().isEmpty()
                && data.getSenderId() != null && !data.getSenderId().isEmpty();
    }

    void setDispatchWebhook(String dispatchWebhook) {
        prefs.edit().putString("connect.pref.key.dispatch.meta.webhook", dispatchWebhook).apply();
    }

    void saveRegistration(
            String prefKey,
            String senderId,
            String appId,
            String topic,
            String status,
            String connectDestination
    ) {
        // JSONObject.put with a null value removes the field and putOpt skips it, so null
        // arguments leave no field in the stored JSON.
        RegistrationData data = new RegistrationData(senderId, appId, topic, status, connectDestination);
        prefs.edit().putString(prefKey, data.toJson()).apply();
    }

    public void saveToken(String prefKey, String token, String version) {
        // The null third argument picks the token/version/status constructor, so the record is
        // saved with no status field.
        RegistrationData data = new RegistrationData(token, version, null);
        prefs.edit().putString(prefKey, data.toJson()).apply();
    }

    public void setGlobalToken(String globalToken) {
        prefs.edit().putString("connect.pref.key.fcm.global.token", globalToken).apply();
    }

    void setStatusForAll(String status) {
        // getAllKeys includes the fixed token and webhook keys. A value that does not parse as a
        // JSON object leaves json null, and setStatusForKey then writes nothing for that key.
        for (String s : getAllKeys()) {
            setStatusForKey(s, status);
        }
    }

    void setStatusForKey(String s, String status) {
        RegistrationData data = new RegistrationData(getValue(s));
        data.setStatus(status);
        String value = data.toJson();
        // toJson is null only when the stored value failed to parse. Skipping the write keeps the
        // old value rather than storing null.
        if (value != null) {
            prefs.edit().putString(s, value).apply();
        }
    }

    class RegistrationData {
        private final String keyToken = "token";
        private final String keyStatus = "status";
        private final String keyAppVersion = "app_version";
        private final String keySenderId = "sender_id";
        private final String keyAppId = "app_id";
        private final String keyTopic = "topic";
        private final String keyConnectDestination = "connect_destination";
        @Deprecated(since = "Were necessary when AlarmManager was used (until 02.2025)!")
        private final String keyAlarmRegister = "alarm_register";
        @Deprecated(since = "Were necessary when AlarmManager was used (until 02.2025)!")
        private final String keyAlarmSend = "alarm_send";
        @Deprecated(since = "Were necessary when AlarmManager was used (until 02.2025)!")
        private final String keyAlarmDelayUnregisterNimbus = "alarm_delay_unregister_nimbus";

        /**
         * Stays null after a JSONException, and then every getter and toJson returns null.
         */
        private JSONObject json = null;

        RegistrationData(String jsonString) {
            try {
                if (jsonString == null) {
                    json = new JSONObject();
                } else {
                    json = new JSONObject(jsonString);
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        RegistrationData(String senderId, String appId, String topic, String status, String connectDestination) {
            try {
                json = new JSONObject();
                json.put(keySenderId, senderId);
                json.put(keyAppId, appId);
                json.put(keyTopic, topic);
                json.put(keyStatus, status);
                json.putOpt(keyConnectDestination, connectDestination);
            } catch (JSONException e) {
                // ignore
            }
        }

        RegistrationData(String token, String appVersion, String status) {
            try {
                json = new JSONObject();
                json.put(keyToken, token);
                json.put(keyAppVersion, appVersion);
                json.put(keyStatus, status);
            } catch (JSONException e) {
                // ignore
            }
        }

        String getAppId() {
            return json != null ? json.optString(keyAppId) : null;
        }

        String getConnectDestination() {
            // Unlike the other getters, this passes a null fallback, so an absent field gives null
            // instead of "".
            return json != null ? json.optString(keyConnectDestination, null) : null;
        }

        String getSenderId() {
            return json != null ? json.optString(keySenderId) : null;
        }

        String getStatus() {
            return json != null ? json.optString(keyStatus) : null;
        }

        String getTopic() {
            return json != null ? json.optString(keyTopic) : null;
        }

        String toJson() {
            return json != null ? json.toString() : null;
        }

        /**
         * Has no effect on a record whose JSON failed to parse.
         */
        void setStatus(String status) {
            if (json != null) {
                try {
                    json.put(keyStatus, status);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }
}
