/*
 * Wraps the push manager for registering and sending events. sendEvent forwards to the manager
 * with a CallbackAdapter, which routes the resulting string to the caller's ResultCallback through
 * notifyCallback. registerGoogle chains a push registration onto the Google registration result.
 * parseBundle turns an incoming message bundle into a PushEvent or null; the constructor
 * initializes the manager before fetching its instance.
 */
package app.push.event;

import android.content.Context;
import android.os.Bundle;

import com.bd.android.connect.push.FcmManager;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;

import org.json.JSONObject;

import callback.PushRegisterListener;

public class PushEventSender {
    private static final String LOG_TAG = "c";

    public interface EventListener {

    }

    public interface ResultCallback {
        void deliver(String json);
    }

    private FcmManager pushManager = null;
    private BdCloudComm cloudComm = null;

    public PushEventSender(Context aContext) {
        FcmManager.initialize(aContext);
        pushManager = FcmManager.getInstance();
        cloudComm = new BdCloudComm();
    }

    /**
     * Forwards to registerPush only when both the token and errorMessage are non-null, passing
     * this anonymous listener itself as the callback for that step. Always returns 0; results
     * arrive only through the listener.
     */
    public int registerGoogle(String serviceName, final String destDeviceId, final JSONObject eventParams, final EventListener listener) {
        pushManager.registerGoogle(serviceName, new PushRegisterListener() {
            @Override
            public void onPushGoogleRegister(String pushToken, String errorMessage) {
                if (pushToken != null && errorMessage != null) {
                    pushManager.registerPush(pushToken, errorMessage, destDeviceId, "event", eventParams, this);
                }

            }

            @Override
            public void onPushNimbusRegister(String errorMessage) {

            }
        }, null);
        return 0;
    }

    /**
     * Always returns 0; the outcome reaches the callback later via CallbackAdapter.
     */
    public int sendEvent(final String aDestinationDeviceId, final String aDestinationApplicationId, final JSONObject eventParams, final ResultCallback callback) {
        pushManager.unregisterPush(aDestinationDeviceId, aDestinationApplicationId, "event", eventParams, new CallbackAdapter(callback));
        return 0;
    }

    public static void notifyCallback(ResultCallback callback, String result) {
        invokeCallback(callback, result);
    }

    static FcmManager getPushManager(PushEventSender aSender) {
        return aSender.pushManager;
    }

    /**
     * A null callback makes delivery a no-op.
     */
    private static void invokeCallback(ResultCallback callback, String data) {
        if (callback != null) {
            callback.deliver(data);
        }

    }

    /**
     * Returns null for a null bundle or when the "app_fields" string does not parse into a valid
     * event. The event is logged before validation, so invalid payloads also appear in the debug
     * log.
     */
    public static PushEvent parseBundle(Bundle bundle) {
        PushEvent retval = null;
        if (bundle == null) {
            return retval;
        }

        retval = new PushEvent(bundle.getString("app_fields"));
        BDUtils.logDebugDebug(LOG_TAG, "EventsManager parseBundle event: " + retval);

        if (retval.isInvalid()) {
            retval = null;
        }

        return retval;
    }
}
