package app.remoteconfig;

import app.analytics.CustomDimensions;
import app.notifications2.NotificationChannelHelper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import tasks.FetchTask;

import com.bd.android.shared.LogUtils;
import com.lantavia.security.AppConfig;
import com.chilisecurity.security.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

import config.ConfigSettings;

import app.attrs.RemoteConfig;

public class RemoteConfigManager {

    public static void init(Context appContext) {
        LogUtils.logDebug("RemoteConfig", "init");
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        ConfigSettings configSettings = new ConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
                .build();
        remoteConfig.v(configSettings);
        remoteConfig.w(R.xml.firebase_defaults);
    }

    private static void onFetchCompleted(Context appContext, FetchTask task) {
        if (task.isSuccessful()) {
            LogUtils.logDebug("RemoteConfig", "fetch completed successfully; activating new values");
            if (AppConfig.hasAnalytics) {
                // Records the variant before listeners run. It is skipped entirely in builds
                // without analytics.
                CustomDimensions.getInstance(appContext).runUpsellExperiment2(UpsellExperiment.getVariant());
            }
            RemoteConfig.getInstance().notifyListeners();
            // Update the notification channel, if needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android 8.0 (API 26), so older devices
                // skip this step.
                NotificationChannelHelper.instance.updateOffersChannel(appContext);
            }
        } else {
            // A failed fetch only logs. Listeners are not notified and earlier values stay in use.
            LogUtils.logError("RemoteConfig", "couldn't complete a remote config fetch");
            LogUtils.logError("RemoteConfig", Log.getStackTraceString(task.getException()));
        }
    }

    public static void fetch(Context appContext) {
        LogUtils.logDebug("RemoteConfig", "fetching new values");
        FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        // Runs asynchronously. The listener fires on completion, whether the fetch succeeded or
        // failed.
        instance.i()
                .addOnCompleteListener(task -> RemoteConfigManager.onFetchCompleted(appContext, task));
    }

}
