package pushregistration;

import android.content.Context;

import callback.PushRegisterListener;

import com.bd.android.connect.push.FcmManager;

import org.json.JSONObject;

/**
 * Registers a push destination with push-nimbus through FcmManager: the pushes of the event app
 * appId ("event" topic) are routed to the connect destination given.
 */
public class PushRequestSender {

    private static final String TOPIC_EVENT = "event";

    private final FcmManager pushManager;

    public PushRequestSender(Context context) {
        FcmManager.initialize(context);
        pushManager = FcmManager.getInstance();
    }

    /**
     * @param senderId           the sender id the Google token is asked for
     * @param appId              the app id the pushes are registered for
     * @param connectDestination the connect destination (app_id, device_id)
     * @param listener           told of the registration steps; can be null
     */
    public void sendRegistration(String senderId, String appId, JSONObject connectDestination, PushRegisterListener listener) {
        pushManager.registerPush(senderId, "", appId, TOPIC_EVENT, connectDestination, listener);
    }
}
