package sms;

/**
 * A short message that knows whether it was received (rather than sent).
 */
public interface ReceivedSmsInfo extends SmsInfo {

    boolean isReceived();
}
