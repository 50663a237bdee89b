package sms;

/**
 * The sender and text of a short message.
 */
public interface SmsInfo {

    String getAddress();

    String getBody();
}
