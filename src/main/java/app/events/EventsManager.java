package app.events;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bd.android.connect.push.FcmManager;
import com.bd.android.shared.BDUtils;

import app.cloud2.CloudCommWrapper;
import callback.PushRegisterListener;

import org.json.JSONObject;

/**
 * Sends events through the push manager and parses the ones received in push bundles.
 */

public class EventsManager {
    private static final String TAG = "c";

    public interface ResultCallback {
        void onResult(@Nullable String message);
    }

    public interface ResponseCallback {
        void onResponse(@Nullable String senderId);
    }

    private FcmManager pushManager = null;
    private CloudCommWrapper eventSink = null;

    /**
     * @param context application's context
     */
    public EventsManager(Context context){
        // Init runs on every construction, before the shared instance is read.
        FcmManager.initialize(context);
        pushManager = FcmManager.getInstance();
        eventSink = new CloudCommWrapper();
    }

    /**
     * to parse push messages/events
     * @param bundle push bundle received through custom receiver
     * @return instance of ConnectEvent or null(if invalid)
     */
    public static ConnectEvent parseBundle(Bundle bundle) {
        // No bundle gives null, the same result as an invalid event.
        if (bundle == null)
            return null;
        String appFields = bundle.getString("app_fields");
        ConnectEvent connectEvent = new ConnectEvent(appFields);
        // The event is logged before validity is checked, so invalid events are logged too.
        BDUtils.logDebug(TAG, "EventsManager parseBundle event: " + connectEvent.toString());
        if (!connectEvent.isInvalid())
            return connectEvent;
        else
            return null;
    }

    /**
     * Registers with the sender id, then sends the event for the given app.
     * @param senderId sender id to register with
     * @param appId target application
     * @param appFields event params
     * @param cb to send the result back
     * @return always 0
     */
    public int sendEvent(String senderId, String appId, JSONObject appFields, ResponseCallback cb) {
        // The return value carries no result; the outcome reaches cb, which may be null.
        pushManager.registerGoogle(senderId, new PushRegisterListener() {
            @Override
            public void onPushGoogleRegister(String registrationId, String message) {
                // Both registration id and message are required; if either is null, cb receives
                // null.
                if (registrationId != null && message != null) {
                    // This same callback object is handed to registerTopic, so any onResult it
                    // triggers reaches cb.
                    pushManager.registerPush(registrationId, message, appId, "event", appFields, this);
                } else if (cb != null){
                    cb.onResponse(null);
                }
            }

            @Override
            public void onPushNimbusRegister(String pushTopic) {
                if (cb != null)
                    cb.onResponse(pushTopic);
            }
        }, null);
        return 0;
    }

    /**
     * Sends the event to the given app on the given device.
     * @param appId target application
     * @param deviceId target device
     * @param appFields event params
     * @param cb to send the result back
     * @return always 0
     */
    public int sendEventToApp(String appId, String deviceId, JSONObject appFields, ResultCallback cb) {
        // Whatever message arrives is passed on to cb, if one was given.
        pushManager.unregisterPush(appId, deviceId, "event", appFields, (msg) -> {
            invokeCallback(cb, msg);
        });
        return 0;
    }

    /**
     * Shared null check so callers may pass no callback.
     */
    private static void invokeCallback(ResultCallback cb, String msg) {
        if (cb != null) {
            cb.onResult(msg);
        }
    }

}
