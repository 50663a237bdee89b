package callback;

/**
 * Told of the two steps of a push registration: the Google (FCM) token for a sender id, then the
 * Nimbus push id the cloud gives for it. Either value may be null when its step failed.
 */
public interface PushRegisterListener {
    void onPushGoogleRegister(String senderId, String googleToken);

    void onPushNimbusRegister(String nimbusToken);
}
