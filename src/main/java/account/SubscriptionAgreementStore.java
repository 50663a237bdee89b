package account;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Stores whether the subscription agreement was accepted, in its own preferences file.
 */
public final class SubscriptionAgreementStore {
    public static final Companion Companion = new Companion(null);
    private SharedPreferences prefs;

    public SubscriptionAgreementStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SUBSCRIPTION_AGREEMENT_SETTINGS", 0);
        this.prefs = sharedPreferences;
    }

    public final boolean isAccepted() {
        SharedPreferences sharedPreferences = this.prefs;
        // false until setAccepted(true) has been called.
        return sharedPreferences.getBoolean("subscription_agreement_accepted", false);
    }

    public final void setAccepted(boolean z) {
        SharedPreferences sharedPreferences = this.prefs;
        // apply() writes asynchronously; a read right after still returns the new value.
        sharedPreferences.edit().putBoolean("subscription_agreement_accepted", z).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
