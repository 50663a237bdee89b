package events;

import sms.SmsMessage;

/**
 * Receives the short messages that EventDispatcher dispatches.
 */
public interface SmsEventListener {

    void onSms(SmsMessage sms);
}
