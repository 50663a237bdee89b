/*
 * Sets up Firebase Remote Config and pulls fresh values. init applies a one-hour minimum fetch
 * interval and in-app defaults. fetch starts fetchAndActivate and passes the finished task to
 * onFetchCompleted. On success, that method passes the upsell variant to the analytics dimensions
 * when analytics is on, notifies RemoteConfig listeners and, on Android O or later, refreshes the
 * offers notification channel. On failure it only logs.
 */
package app.remoteconfig;

import app.analytics.CustomDimensions;
import app.notifications2.NotificationChannelHelper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.attrs.RemoteConfig;

public class RemoteConfigManager {

    public static void init(Context appContext) {
        BDUtils.logDebug("RemoteConfig", "init");
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // These XML defaults answer lookups until fetched values have been activated.
        remoteConfig.setDefaultsAsync(R.xml.firebase_defaults);
    }

    private static void onFetchCompleted(Context appContext, Task<Boolean> task) {
        if (task.isSuccessful()) {
            BDUtils.logDebug("RemoteConfig", "fetch completed successfully; activating new values");
            if (AppConfig.hasAnalytics) {
                // The variant is read after activation, so analytics gets the fetched value rather
                // than a default.
                CustomDimensions.getInstance(appContext).runUpsellExperiment(UpsellExperiment.getVariant());
            }
            RemoteConfig.getInstance().notifyListeners();
            // Update the notification channel, if needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper.INSTANCE.updateOffersChannel(appContext);
            }
        } else {
            BDUtils.logError("RemoteConfig", "couldn't complete a remote config fetch");
            BDUtils.logError("RemoteConfig", Log.getStackTraceString(task.getException()));
        }
    }

    public static void fetch(Context appContext) {
        BDUtils.logDebug("RemoteConfig", "fetching new values");
        FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        instance.fetchAndActivate()
                .addOnCompleteListener(task -> RemoteConfigManager.onFetchCompleted(appContext, task));
    }

}
