package app.sms;

/**
 * Receives the short messages SmsReceiver registers it for.
 */
public interface SmsListener {

    void onSms(SmsEvent smsEvent);
}
