package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VPN subscription's overlays: which one is due for the screens (the premium welcome when a
 * premium VPN subscription starts, the notice when it ends), kept in the "vpn_overlays" preferences
 * with whether the VPN is premium.
 */
public final class OverlayFactory {
    private static final OverlayFactory instance = new OverlayFactory();

    private OverlayFactory() {
    }

    public static OverlayFactory getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("vpn_overlays", Context.MODE_PRIVATE);
    }

    /** The premium welcome is due. */
    public void onPremiumSubscription(Context context) {
        if (context != null) {
            prefs(context).edit().putBoolean("premium", true).putString("due", "premium").apply();
        }
    }

    /** A premium VPN subscription ended: its notice is due. */
    public void onSubscriptionLost(Context context) {
        if (context != null && prefs(context).getBoolean("premium", false)) {
            prefs(context).edit().putString("due", "lost").apply();
        }
    }

    /** The VPN is no longer premium. */
    public void clearSubscriptionState(Context context) {
        if (context != null) {
            prefs(context).edit().remove("premium").apply();
        }
    }
}
