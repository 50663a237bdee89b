package com.bd.android.connect.ping;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.cloud2.CloudCommWrapper;
import app.settings.ConnectPrefs;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.scheduler.TaskScheduler;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * scheduler which handles sending the periodic ping calls to the server
 */
public class PingScheduler {

    /**
     * One shared instance. sendPingAsync keeps no state on it.
     */
    private static final PingScheduler instance = new PingScheduler();

    /**
     * handles the app id ping behavior
     * if the app id is null or empty, it cancels the recurring ping alarm
     * otherwise it sends the ping call asynchronously on a background thread
     * @param context receives a context instance
     * @param appId represents the app id for a particular app
     */
    static void handleAppId(Context context, String appId) {
        // A null or empty app id leaves nothing to ping for, so the recurring task is cancelled
        // instead of firing every day.
        if (TextUtils.isEmpty(appId)) {
            BDUtils.logDebug("ConnectPing", "cancel periodic ping alarm because AppId isn't found.");
            cancelPing(context);
        } else {
            instance.sendPingAsync(context, appId);
        }
    }

    /**
     * stores the app id and sets up the periodic task for sending ping calls to the server
     * @param context defines the context instance which uses the task scheduler
     * @param appId defines the app id stored for the ping calls
     */
    public static void schedulePing(Context context, String appId) {
        BDUtils.logDebug("ConnectPing", "schedule ping alarm=com.lantavia.connect.daily.ping");

        // Stored before scheduling, so AlarmReceiver can read it back when the task fires.
        ConnectPrefs.getInstance().setAppId(appId);

        // The period is one day (86400 s) with one hour (3600 s) of flex. The task name must match
        // the action AlarmReceiver checks and the name cancelPing cancels.
        TaskScheduler.getInstance(context).schedulePeriodic(0, "com.lantavia.connect.daily.ping", null,
                TimeUnit.DAYS.toSeconds(1), TimeUnit.HOURS.toSeconds(1), true, false);
    }

    /**
     * sends the ping call on a new thread
     * the app id is used to get the login data for the ping call
     * @param context defines the context instance used by the ping task
     * @param appId defines the app id used to authenticate the sending ping call to the server
     */
    private void sendPingAsync(Context context, String appId) {
        // Each firing gets a fresh thread, so the login lookup and network call never run on the
        // receiver's thread.
        Thread t = new Thread(new PingTask(context, appId));
        t.start();
    }

    /** cancels the periodic ping task */
    public static void cancelPing(Context context) {
        TaskScheduler.getInstance(context).cancelPeriodicTask("com.lantavia.connect.daily.ping");
    }

    /**
    *    sends the ping call with the app version and the OS details
    */
    private static class PingTask implements Runnable {
        private final String appVersion;
        private final String appId;

        /**
         * receives a context instance from caller and uses it to read the application version
         * @param context defines the context instance which gets the version string
         * @param appId defines the app id used for the login data and the subscription details
         */
        PingTask(Context context, String appId) {
            // The version is read in the constructor, on the caller's thread, before the task
            // starts.
            appVersion = BDUtils.getVersionName(context);
            this.appId = appId;
        }

        /**
         * Returns null only if a put throws. bundle_id and service_id go through putOpt, so a null
         * value leaves that key out of the payload.
         */
        private JSONObject buildPayload() {
            JSONObject tmpDi = new JSONObject();
            try {
                tmpDi.put("version", appVersion);
                tmpDi.put("os", "android");
                tmpDi.put("os_version", Build.VERSION.RELEASE);
                if (SubscriptionManager.getInstance() != null) {
                    String channel = SubscriptionManager.getInstance().getBundleId(appId);
                    tmpDi.putOpt("bundle_id", channel);
                    String serviceId = SubscriptionManager.getInstance().getServiceId(appId);
                    tmpDi.putOpt("service_id", serviceId);
                }
            } catch (JSONException e) {
                return null;
            }

            return tmpDi;
        }

        /**
         * first gets the login data, then builds the payload
         * if both are available, a cloud.sendJsonRpc call is made to the server
         */
        @Override
        public void run() {
            // Without login data the call can't be authenticated, so this firing is skipped and
            // the next daily firing tries again.
            final JSONObject loginData = ConnectLoginHelper.getLoginData(appId);
            if (loginData == null)
                return;

            final JSONObject pingData = buildPayload();
            if (pingData == null)
                return;

            CloudCommWrapper cloud = new CloudCommWrapper();
            cloud.sendJsonRpc("connect/ping", "ping", pingData,
                    loginData);
        }
    }
}
