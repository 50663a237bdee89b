package app.cards;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.attrs.AppServices;

import com.lantavia.security.BDApplication;

import promo.card.CardCallbacks;
import whatsnew.WhatsNewConfig;

/**
 * Whether the dashboard shows the what's new dialog: only once the app was updated (a fresh
 * install has nothing new to show), until it was dismissed or counted as shown as many times
 * (days, see WhatsNewAlarmReceiver) as its configuration allows.
 */
public final class WhatsNewChecker {
    private final WhatsNewConfig config;
    private final CardCallbacks callbacks;

    public WhatsNewChecker(WhatsNewConfig config, CardCallbacks callbacks) {
        this.config = config;
        this.callbacks = callbacks;
    }

    public boolean shouldShow() {
        return AppServices.getSettings().getWhatsNewShown() < config.getDisplayLimit() && isUpdated();
    }

    private boolean isUpdated() {
        Context context = callbacks.attachContext(BDApplication.appContext);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime > info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
