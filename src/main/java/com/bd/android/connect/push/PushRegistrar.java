package com.bd.android.connect.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;

import callback.PushRegisterListener;
import app.push.callback.UnregisterListener;

import com.bd.android.connect.login.ConnectLoginCloudComm.CloudAnswer;
import com.bd.android.connect.login.PdiUtils;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.WorkManagerUtilsKt;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;

import androidx.work.OneTimeWorkRequest;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes and unsubscribes topics for an app with the cloud "connect/push" service, and records
 * each subscription in PushSettings under the key built by buildKey. register and unregister queue
 * a RegisterTask or an UnregisterTask on one single-thread executor, so these requests run in the
 * order they were submitted; unregisterAll instead calls unregisterNow directly on the caller's
 * thread. Whenever the device is offline or the server does not confirm, enqueueWork schedules a
 * WorkManager retry five minutes later. rescheduleAll queues such retries for every stored
 * registration.
 */
class PushRegistrar {
    private Context context = null;
    private PushSettings storage = null;
    private Executor executor = null;

    PushRegistrar(Context context) {
        this.context = context;
        this.storage = PushSettings.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * org.json's optString yields an empty string for a missing key, so a destination lacking
     * device_id or app_id still contributes whichever of the two it has; a null destination adds
     * nothing.
     */
    private static String buildIdSuffix(JSONObject connectDestination) {
        return (connectDestination != null) ? connectDestination.optString("device_id") + connectDestination.optString("app_id") : "";
    }

    /**
     * Plain concatenation with no separators: sender "1", app "a", topic "t" and destination
     * {"device_id":"d","app_id":"x"} give "1atdx", and without a destination the key is "1at".
     * unregisterNow builds the same string inline, so both must change together or stored entries
     * can no longer be found.
     */
    static String buildKey(String senderId, String appId, String topic, JSONObject connectDestination) {
        return senderId + appId + topic + buildIdSuffix(connectDestination);
    }

    private void scheduleRegister(Context context, long millis, String senderId, String googleId, String topic, String appId, JSONObject connectDestination) {
        enqueueWork(context, millis, senderId, topic, appId, googleId, connectDestination, true);
    }

    private void scheduleUnregister(Context context, long millis, String senderId, String topic, String appId, JSONObject connectDestination) {
        enqueueWork(context, millis, senderId, topic, appId, null, connectDestination, false);
    }

    /**
     * The tag is the action string followed by the key, so a pending register retry and a pending
     * unregister retry for the same subscription coexist, while a second retry with the same tag
     * is not enqueued. The destination travels as JSON text, and google_id is null for unregister.
     */
    private void enqueueWork(Context context, Long millis, String senderId, String topic, String appId, String googleId, JSONObject connectDestination, boolean isRegister) {
        String stConnectDestination = connectDestination != null ? connectDestination.toString() : null;
        String action = isRegister ? "com.lantavia.fcm.intent.SEND" : "com.lantavia.push.intent.UNREGISTER";
        String tag = action + buildKey(senderId, appId, topic, connectDestination);
        Data data = new Data.Builder().
                putString("INTENT_EXTRAS_SENDER", senderId).
                putString("push_topic", topic).
                putString("app_id", appId).
                putString("google_id", googleId).
                putBoolean("register", isRegister).
                putString("connect_destination", stConnectDestination).
                putString("com.lantavia.fcm.intent.ACTION", action).
                build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushAlarmsWorker.class).
                setInputData(data).
                setInitialDelay(millis, TimeUnit.MILLISECONDS).
                addTag(tag).
                build();

        // check if similar worker is scheduled
        if(!PushAlarmsWorker.Companion.isTaskScheduled(tag, context)) {
            BDUtils.logDebugInfo("PushHttpRequest", "Scheduling worker with tag: ->" + tag + "<-!" );
            WorkManagerUtilsKt.getSafeWMInstance(context).enqueue(request);
        }
        else {
            BDUtils.logDebugInfo("PushHttpRequest", "Not scheduling worker with tag: ->" + tag + "<-!" );
        }
    }

    void register(PushRegisterListener listener, String senderId, String googleId, String appId, String topic, JSONObject connectDestination) {
        executor.execute(new RegisterTask(listener, senderId, googleId, appId, topic, connectDestination));
    }

    /**
     * Queues a register retry five minutes out for every entry that PushSettings reports as valid,
     * whatever its saved status. Entries lacking a sender, app ID or topic are skipped. While no
     * global token exists nothing is queued, because that token is sent as google_id for every
     * entry.
     */
    void rescheduleAll() {
        for(String key: storage.getAllKeys()) {
            if(storage.hasValidRegistration(key)) {
                String data = storage.getValue(key);
                PushSettings.RegistrationData registrationData = storage.new RegistrationData(data);
                String senderId = registrationData.getSenderId();
                if(senderId == null) {
                    continue;
                }
                String googleId = storage.getGlobalToken();
                if(googleId == null) {
                    continue;
                }
                String appId = registrationData.getAppId();
                if(appId == null) {
                    continue;
                }
                String topic = registrationData.getTopic();
                if(topic == null) {
                    continue;
                }
                JSONObject connectDestination = null;
                if(registrationData.getConnectDestination() != null) {
                    try {
                        // An unparseable stored destination falls back to null, so the retry uses
                        // a shorter key, and therefore a different tag, than the original
                        // registration.
                        connectDestination = new JSONObject(registrationData.getConnectDestination());
                    } catch (JSONException e) {
                    }
                }
                scheduleRegister(context, 5 * 60 * 1000L, senderId, googleId, topic, appId, connectDestination);
            }
        }
    }

    /**
     * Runs synchronously, one unregisterNow call per valid entry with no listener. The result
     * starts as HTTP 200 and each non-200 answer overwrites it, so the caller sees the last
     * failure, or 200 if every entry succeeded or none existed.
     */
    CloudAnswer unregisterAll() {
        CloudAnswer result = new CloudAnswer(200, null);
        for(String key: storage.getAllKeys()) {
            if(key != null && storage.hasValidRegistration(key)) {
                String data = storage.getValue(key);
                PushSettings.RegistrationData registrationData = storage.new RegistrationData(data);
                JSONObject connectDestination = null;
                String STconnectDestination = registrationData.getConnectDestination();
                if(STconnectDestination != null) {
                    try {
                        connectDestination = new JSONObject(STconnectDestination);
                    } catch (JSONException e) {
                    }
                }
                CloudAnswer answer = unregisterNow(null, registrationData.getSenderId(),
                        registrationData.getTopic(), registrationData.getAppId(), connectDestination);
                if(answer.getCode() != 200) {
                    result = answer;
                }
            }
        }
        return result;
    }

    void unregister(UnregisterListener listener, String senderId, String topic, String appId, JSONObject connectDestination) {
        executor.execute(new UnregisterTask(listener, senderId, topic, appId, connectDestination));
    }

    /**
     * Sends one unregister request on the current thread and maps the outcome to a CloudAnswer,
     * using -156 for local failures. A given listener receives the key on every path except a
     * JSONException.
     */
    CloudAnswer unregisterNow(UnregisterListener listener, String senderId, String topic, String appId, JSONObject connectDestination) {
        String key = senderId + appId + topic + buildIdSuffix(connectDestination);
        String tag = "com.lantavia.push.intent.UNREGISTER" + key;
        // A retry already pending for this key takes precedence: nothing is sent now, the listener
        // is told, -156 is returned, and the scheduled work stays in place.
        if(PushAlarmsWorker.Companion.isTaskScheduled(tag, context)) {
            if(listener != null) {
                listener.onUnregister(key);
            }
            return new CloudAnswer(-156, "Retry unregister alarm is up");
        }
        CloudAnswer result;
        BdCloudComm cloudComm = new BdCloudComm();

        try {
            JSONObject pdi = PdiUtils.getPdi(appId);
            if (pdi == null) {
                if(listener != null) {
                    listener.onUnregister(key);
                }
                return new CloudAnswer(-156, "Connect source is null");
            }
            JSONObject data = new JSONObject();
            data.put("topic", topic);

            if (!TextUtils.isEmpty(storage.getDispatchWebhook())) {
                data.put("platform", "webhook");
            } else {
                data.put("platform", "google");
            }

            if (connectDestination != null) {
                data.put("connect_destination", connectDestination);
            }

            // if we have no internet connection, retry unregister in 5 minutes
            if(!BDUtils.isNetworkConnected(context)){
                scheduleUnregister(context, 5 * 60 * 1000L, senderId, topic, appId, connectDestination);
                if(listener != null) {
                    listener.onUnregister(key);
                }
                return new CloudAnswer(-156, "No internet connection");
            }

            BdCloudCommResponse response = cloudComm.request("connect/push", "unregister", data, pdi);

            if (response != null && response.getHttpResponseCode() == 200) {
                JSONObject jsonResponse = response.getResultResponse();
                // getString throws JSONException when status is missing; that lands in the catch
                // below and returns -156 without scheduling a retry.
                if (jsonResponse != null && jsonResponse.getString("status").equals("unregister completed")) {
                    // Only a confirmed unregister removes the stored entry, so rescheduleAll and
                    // unregisterAll stop seeing it.
                    storage.removeKey(key);
                    if(listener != null) {
                        listener.onUnregister(key);
                    }
                    return new CloudAnswer(HttpURLConnection.HTTP_OK, null);
                }
            }
            // Any other outcome keeps the entry and queues another attempt in five minutes: a
            // non-200 code, a null response or an unexpected status.
            scheduleUnregister(context, 5 * 60 * 1000L, senderId, topic, appId, connectDestination);
            
	        if (listener != null) {
		        listener.onUnregister(key);
	        }

            result = new CloudAnswer(response != null ? response.getHttpResponseCode() : -156,
                    response != null ? response.getErrorMessageFromJsonRPC() : null);
        } catch (JSONException e) {
            result = new CloudAnswer(-156, "Error during unregistering push");
        }
        return result;
    }

    /**
     * Runs unregisterNow on the executor for the asynchronous entry point; its CloudAnswer is
     * discarded, so callers learn only through the listener that it finished.
     */
    private class UnregisterTask implements Runnable {

        private final String senderId;
        private final String topic;
        private final String appId;
        private final JSONObject connectDestination;
        private final UnregisterListener listener;

        public UnregisterTask(UnregisterListener listener, String senderId, String topic, String appId, JSONObject connectDestination) {

            this.senderId = senderId;
            this.topic = topic;
            this.appId = appId;
            this.connectDestination = connectDestination;
            this.listener = listener;
        }

        @Override
        public void run() {
            unregisterNow(listener, senderId, topic, appId, connectDestination);
        }
    }


    /**
     * Sends one register request on the executor and records the outcome in PushSettings as "sent"
     * or "register_delay". The finally block notifies the listener on each exit, passing the
     * server's push ID on success and null otherwise, including the offline and skipped cases.
     */
    private class RegisterTask implements Runnable {
        private final PushRegisterListener listener;
        private final String senderId;
        private final String googleId;
        private final String appId;
        private final String topic;
        private final JSONObject connectDestination;

        RegisterTask(PushRegisterListener listener, String senderId, String googleId, String appId, String topic, JSONObject connectDestination) {
            this.listener = listener;
            this.senderId = senderId;
            this.googleId = googleId;
            this.appId = appId;
            this.topic = topic;
            this.connectDestination = connectDestination;
        }


        @Override
        public void run() {
            String key = buildKey(senderId, appId, topic, connectDestination);
            String pushId = null;
            BdCloudComm cloudComm = new BdCloudComm();
            try {
                JSONObject pdi = PdiUtils.getPdi(appId);
                // Nothing is sent when PdiUtils.getPdi returns null for the app or the key is
                // already marked sent, so re-registering a confirmed subscription only triggers
                // the listener call.
                if (pdi != null && !storage.getStatus(key).equals("sent")) {
                    JSONObject data = new JSONObject();
                    data.put("topic", topic);

                    // A stored dispatch webhook replaces Google delivery: the webhook goes out as
                    // dispatch_meta, and the Google token and sender ID are left out.
                    String webhook = storage.getDispatchWebhook();
                    if (!TextUtils.isEmpty(webhook)) {
                        data.put("platform", "webhook");
                        data.put("dispatch_meta", webhook);
                    } else {
                        data.put("platform", "google");
                        data.put("google_id", googleId);
                        data.put("project_number", senderId);
                    }

                    if (connectDestination != null) {
                        data.put("connect_destination", connectDestination);
                    }

                    // When offline, the stored status is left unchanged and only a retry is
                    // queued.
                    if (!BDUtils.isNetworkConnected(context)) {
                        scheduleRegister(context, 5 * 60 * 1000L, senderId, googleId, topic, appId, connectDestination);
                        return;
                    }
                    
                    BdCloudCommResponse response = cloudComm.request("connect/push", "register", data, pdi);
                    if (response != null && response.getHttpResponseCode() == 200) {
                        JSONObject jsonResponse = response.getResultResponse();
                        if (jsonResponse != null && jsonResponse.getString("status").equals("registration completed")) {
                            pushId = jsonResponse.getString("push_id");
                            // Saving sender, app, topic and destination here lets rescheduleAll
                            // and unregisterAll rebuild the request later.
                            storage.saveRegistration(key, senderId, appId, topic, "sent", connectDestination != null ? connectDestination.toString() : null);
                            return;
                        }
                    }
                    // A non-200 code, a null response or any other status marks the entry
                    // register_delay and queues a retry 300000 ms (five minutes) later.
                    storage.saveRegistration(key, senderId, appId, topic, "register_delay", connectDestination != null ? connectDestination.toString() : null);
                    scheduleRegister(context, 5 * 60 * 1000L, senderId, googleId, topic, appId, connectDestination);
                }
            } catch (JSONException ignored) {
                // A JSONException, such as a response without status or push_id, is handled like a
                // server failure.
                storage.saveRegistration(key, senderId, appId, topic, "register_delay", connectDestination != null ? connectDestination.toString() : null);
                scheduleRegister(context, 5 * 60 * 1000L, senderId, googleId, topic, appId, connectDestination);
            } finally {
                if (listener != null) {
                    listener.onPushNimbusRegister(pushId);
                }
            }
        }
    }
}
