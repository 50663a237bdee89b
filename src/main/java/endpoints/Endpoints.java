package endpoints;

import app.dispatch.Nameable;

/**
 * Where the scam-alert SDK submits what the cloud asked to see of a checked link: the SMS, or the
 * phone number / contact it came from.
 */
public enum Endpoints implements Nameable {
    SMS_SUBMIT("zenlavex/sms_submit"),
    PHONE_SUBMIT("zenlavex/phone_submit");

    private final String name;

    Endpoints(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
