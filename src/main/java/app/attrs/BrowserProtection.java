package app.attrs;

import android.content.Context;

import com.lantavia.applock.sdk.AppLockSettings;

/**
 * Web protection's notice about a browser it cannot protect: once the user has dealt with it
 * (opened or dismissed it), it is not shown again.
 */
public final class BrowserProtection {
    private final Context context;

    BrowserProtection(Context context) {
        this.context = context;
    }

    public void clearUnsupportedBrowserNotification() {
        AppLockSettings.getInstance(context).setUnsupportedBrowserNotifDisabled(true);
    }
}
