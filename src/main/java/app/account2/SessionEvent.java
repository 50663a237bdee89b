/*
 * Closed family of session events: a logout with its reason, or a change of subscription state.
 * The permits list and the private constructor restrict subclasses to these two nested types.
 */
package app.account2;

import com.lantavia.evrovio.sdk.core.Events;
import kotlin.jvm.internal.Intrinsics;

public abstract sealed class SessionEvent extends Events permits SessionEvent.LogoutEvent, SessionEvent.SubscriptionStateEvent {
    private SessionEvent() {
    }

    public static final class LogoutEvent extends SessionEvent {
        private final LogoutReason reason;

        public LogoutEvent(LogoutReason logoutReason) {
            this.reason = logoutReason;
        }
    }

    public static final class SubscriptionStateEvent extends SessionEvent {
        private final SubscriptionState state;

        public SubscriptionStateEvent(SubscriptionState subscriptionState) {
            // The state is required, while a logout reason is stored without a null check.
            Intrinsics.checkNotNullParameter(subscriptionState, "state");
            this.state = subscriptionState;
        }
    }
}
