/*
 * Persists, as one boolean in a private SharedPreferences file, whether the subscription agreement
 * was accepted.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SubscriptionAgreementStore {
    public static final Companion Companion = new Companion(null);
    private SharedPreferences prefs;

    public SubscriptionAgreementStore(Context context) {
        this.prefs = context.getSharedPreferences("SUBSCRIPTION_AGREEMENT_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Returns false until setAccepted stores a value. setAccepted uses apply, so later reads in
     * the process see the value at once while the disk write happens asynchronously.
     */
    public final boolean isAccepted() {
        return this.prefs.getBoolean("subscription_agreement_accepted", false);
    }

    public final void setAccepted(boolean accepted) {
        this.prefs.edit().putBoolean("subscription_agreement_accepted", accepted).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
