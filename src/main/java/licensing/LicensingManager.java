package licensing;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the app's own receivers that the subscription status of an app id changed: a local
 * broadcast with the app id.
 */
public final class LicensingManager {

    public static final String ACTION_LICENSE_CHANGED = "com.bd.android.connect.LICENSE_CHANGED";
    public static final String EXTRA_APP_ID = "app_id";

    private LicensingManager() {
    }

    public static void notifyLicenseChanged(Context context, String appId) {
        Intent intent = new Intent(ACTION_LICENSE_CHANGED);
        intent.putExtra(EXTRA_APP_ID, appId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
