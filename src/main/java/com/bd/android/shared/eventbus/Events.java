package com.bd.android.shared.eventbus;

/**
 * The account events posted on the default event bus by the connect login, the cloud responses and
 * the account push receiver.
 */
public final class Events {

    private Events() {
    }

    /**
     * The account logged in (or was found logged in at start).
     */
    public static final class Login {
    }

    /**
     * The account logged out.
     */
    public static final class Logout {
    }

    /**
     * The cloud refused the stored credentials; reason is the cloud's reason (for example
     * "DEVICE_REMOVED"), or null when it gave none.
     */
    public static final class InvalidCredentials {
        private final String reason;

        public InvalidCredentials(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
