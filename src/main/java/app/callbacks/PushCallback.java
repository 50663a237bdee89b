package app.callbacks;

import callback.PushRegisterListener;

/**
 * The outcome of a push registration: the push id it got, or why it failed. It listens to the
 * push registrar as a PushRegisterListener, which hands over the push id (null when the
 * registration did not complete).
 */
public interface PushCallback extends PushRegisterListener {
    void onSuccess(String pushId);

    void onFailure(String reason, String details);

    @Override
    default void onPushGoogleRegister(String senderId, String googleToken) {
    }

    @Override
    default void onPushNimbusRegister(String pushId) {
        if (pushId != null) {
            onSuccess(pushId);
        } else {
            onFailure("registration not completed", null);
        }
    }
}
