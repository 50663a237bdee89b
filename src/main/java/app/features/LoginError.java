/*
 * Models login failures as a closed set of subtypes and renders each as a message. No-subscription
 * and wrong-credentials failures are shared singletons, while a communication failure carries a
 * numeric code whose description is fixed at construction. getMessage picks the text by runtime
 * type, and the static factory builds the generic unknown communication error.
 */
package app.features;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LoginError {
    public static final Factory factory = new Factory(null);

    private LoginError() {
    }

    public LoginError(DefaultConstructorMarker constructorMarker) {
        this();
    }

    public final String getMessage() {
        if (this instanceof NoSubscriptionError) {
            return "No subscription was found.";
        }
        if (this instanceof WrongCredentialsError) {
            return "Wrong credentials.";
        }
        if (this instanceof CommunicationError) {
            CommunicationError communicationError = (CommunicationError) this;
            // For example, code -104 renders as "code: -104; Connection timeout".
            return "code: " + communicationError.getCode() + "; " + communicationError.getDescription();
        }
        // Any subclass other than the three known ones throws here.
        throw new NoWhenBranchMatchedException();
    }

    public static final class CommunicationError extends LoginError {
        private final int code;
        private final String message;

        public CommunicationError(int code) {
            super(null);
            String description;
            this.code = code;
            // 1017 is checked apart from the switch. -109 through -102 have their own texts, and
            // every other code, positive or negative, falls to the generic description.
            if (code != 1017) {
                switch (code) {
                    case -109:
                        description = "No response";
                        break;
                    case -108:
                        description = "Malformed response";
                        break;
                    case -107:
                        description = "Error reading response";
                        break;
                    case -106:
                        description = "Internal error";
                        break;
                    case -105:
                        description = "SSL Handshake exception";
                        break;
                    case -104:
                        description = "Connection timeout";
                        break;
                    case -103:
                        description = "Socket timeout";
                        break;
                    case -102:
                        description = "Unknown host exception";
                        break;
                    default:
                        description = "Unknown communication problem";
                        break;
                }
            } else {
                description = "Invalid partner user token";
            }
            this.message = description;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getDescription() {
            return this.message;
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final CommunicationError unknownError() {
            // -101 has no case of its own, so this error's description is "Unknown communication
            // problem".
            return new CommunicationError(-101);
        }
    }

    public static final class NoSubscriptionError extends LoginError {
        /**
         * A single shared instance; the private constructor keeps callers from making others.
         */
        public static final NoSubscriptionError instance = new NoSubscriptionError();

        private NoSubscriptionError() {
            super(null);
        }
    }

    public static final class WrongCredentialsError extends LoginError {
        public static final WrongCredentialsError instance = new WrongCredentialsError();

        private WrongCredentialsError() {
            super(null);
        }
    }
}
