package sms;

/**
 * A message whose sender the SMS app marks as verified (a verified business sender).
 */
public class ExtendedSmsMessage extends SmsMessage {

    private final boolean verified;

    public ExtendedSmsMessage(String address, String body, long timestamp, int boxType, int subType,
                              int simSlot, int subscriptionId, String origin, boolean verified) {
        super(address, body, timestamp, boxType, subType, simSlot, subscriptionId, origin);
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }
}
