/*
 * Opens the Play Store listing of a given package with a fixed referrer. Only when a store intent
 * is found does it record an upsell_carousel analytics event and then launch the intent.
 */
package app.upsell;

import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.SharedUtils;
import com.lantavia.security.AppConfig;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

import java.util.Arrays;
import java.util.Objects;

public final class PlayStoreLauncher {

    public static final void openPlayStore(Context context, String packageName, String source) {
        // Formats the market URI from the package name and a constant referrer value; copyOf with
        // length 2 just copies the two format arguments.
        String format = String.format("market://details?id=%1$s&referrer=%2$s", Arrays.copyOf(new Object[]{packageName, "utm_source%3Dbms_android%26utm_campaign%3Dbms_carousel"}, 2));
        Intent playStoreIntent = FeatureUtils.getMarketIntent(context, format);
        // When there is no store intent, it shows a toast and returns, so no event is tracked.
        if (playStoreIntent == null) {
            SharedUtils.showToastOnUIThread(context, context.getString(R.string.cannot_open_playstore), false, false);
            return;
        }
        String subject = Objects.equals(packageName, AppConfig.vpnPackageName)
                ? "vpn"
                : Objects.equals(packageName, AppConfig.centralAppPackageName)
                ? "central"
                : Objects.equals(packageName, AppConfig.passwordManagerPackageName)
                ? "pwd_manager"
                : "";
        AnalyticsTracker.getInstance().trackEvent("upsell_carousel", subject, source);
        context.startActivity(playStoreIntent);

    }
}
