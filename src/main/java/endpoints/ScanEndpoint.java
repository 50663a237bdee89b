package endpoints;

import app.dispatch.Nameable;

/**
 * The scam-alert URL check of the cloud.
 */
public enum ScanEndpoint implements Nameable {
    URL_CHECK("zenlavex/url_check");

    private final String name;

    ScanEndpoint(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
