/*
 * Obtains an FCM token per sender id and reports it through a TokenCallback. requestToken checks
 * Play services and queues an FcmRegisterTask on a single-thread executor, so tasks run one at a
 * time. A task reuses the token in PushSettings while its saved version code matches the running
 * one, otherwise it asks FirebaseMessaging. A failed fetch arms a one-shot broadcast to
 * PushReceiver five minutes later and sets the sender's alarm flag, which makes later requests
 * answer null and which retryPendingTokens uses to re-arm alarms.
 */
package com.bd.android.connect.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bd.android.shared.BDUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import messaging.TokenCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import time.Clock;

import com.google.android.gms.common.GoogleApiAvailability;

class FcmTokenManager {
    public final static String LOG_TAG = "c";

    private PushSettings pushStorage;
    private ExecutorService executor;

    private Context context;

    private FirebaseMessaging firebaseMessaging = null;

    FcmTokenManager(Context context) {
        this.context = context;
        pushStorage = PushSettings.getInstance(context);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Maps a sender id to a stable PendingIntent request code. CRC32 yields 0..4294967295, and the
     * modulo keeps it in 0..2147483646 so the int cast stays non-negative, e.g. 4294967295 %
     * 2147483647 = 1; distinct ids can still share a code.
     */
    static int hashToRequestCode(String string) {
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(string.getBytes());
        return (int) (crc32.getValue() % Integer.MAX_VALUE);
    }

    /**
     * The request code comes from the sender id, so with FLAG_UPDATE_CURRENT a second retry for
     * the same sender replaces its pending alarm instead of adding one; FLAG_IMMUTABLE is only
     * added from API 23, where it exists, and alarm_time is an offset added to Clock.now().
     */
    private void scheduleTokenRetry(Context context, long alarm_time, String senderId) {
        Intent retryIntent = new Intent(context, PushReceiver.class);
        retryIntent.setAction("com.lantavia.fcm.intent.REGISTRATION");
        retryIntent.putExtra("INTENT_EXTRAS_SENDER", senderId);
        int flag = (Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getBroadcast(context, FcmTokenManager.hashToRequestCode(senderId),
                retryIntent, flag);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, Clock.now() + alarm_time, pi);
        pushStorage.setAlarmRegistered(senderId, true);
    }

    /**
     * Returns true only when Play services report 0; for a user-resolvable error a dialog with
     * request code 9000 is shown if an activity is given, but the result is still false, and
     * availability is checked against the stored context.
     */
    boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability psc = GoogleApiAvailability.getInstance();
        if (psc == null) {
            return false;
        }
        int gapsCheck = psc.isGooglePlayServicesAvailable(context);
        // 0 means Play services are available
        if (gapsCheck != 0) {
            if (psc.isUserResolvableError(gapsCheck) && activity != null) {
                psc.getErrorDialog(activity, gapsCheck, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * An empty sender throws, and without Play services the callback gets a null token at once on
     * the calling thread.
     */
    void requestToken(String sender, TokenCallback callback, Activity activity) {
        if (TextUtils.isEmpty(sender)) {
            throw new RuntimeException("senderID is null or empty");
        }
        boolean isPlayServicesOk = checkPlayServices(activity);

        if (isPlayServicesOk) {
            executor.execute(new FcmRegisterTask(sender, callback));
        } else {
            if (callback != null) {
                callback.onToken(sender, null);
            }
        }
    }

    /**
     * Re-arms the five-minute retry alarm for each stored sender whose alarm flag is set; the flag
     * is left set, not cleared.
     */
    void retryPendingTokens() {
        for (String senderId : pushStorage.getAllKeys()) {
            PushSettings.SettingsPayload payload = pushStorage.new SettingsPayload
                    (pushStorage.getRawValue(senderId));
            if (payload.isAlarmRegister()) {
                scheduleTokenRetry(context, 300000L, senderId);
            }
        }
    }

    void clearTokens() {
        pushStorage.clearAll();
    }

    void removeSenderToken(String senderId) {
        pushStorage.setWebhook(senderId);
    }

    private class FcmRegisterTask implements Runnable {

        private final String senderId;
        private final TokenCallback callback;

        FcmRegisterTask(String senderId, TokenCallback callback) {
            this.senderId = senderId;
            this.callback = callback;
        }

        /**
         * A stored token counts only when its saved version equals the running version code, e.g.
         * saved "41" with running "42" forces a new fetch after an app update.
         */
        private boolean isTokenCurrent(String senderId, String requestedVersion) {
            String token = pushStorage.getToken(senderId);
            if (token == null) {
                return false;
            }

            String version = pushStorage.getAppVersion(senderId);
            if (version == null || !version.equals(requestedVersion)) {
                return false;
            }

            return true;
        }

        @Override
        public void run() {
            String token = null;

            // Repeats the requestToken check; an empty sender gets a null token.
            if (senderId == null || senderId.length() == 0) {
                if (callback != null) {
                    callback.onToken(senderId, null);
                }
                return;
            }

            // A set alarm flag means a retry is already pending, so no new fetch is started and
            // the caller gets null.
            if (isRecentlyRegistered(senderId)) {
                if (callback != null) {
                    callback.onToken(senderId, null);
                }
                return;
            }

            final String requestedVersion = String.valueOf(BDUtils.getVersionCode(context));

            if (isTokenCurrent(senderId, requestedVersion)) {
                token = pushStorage.getToken(senderId);
            } else {
                if (firebaseMessaging == null) {
                    firebaseMessaging = FirebaseMessaging.getInstance();
                }
                // The listener runs after getToken completes, so run returns before the callback
                // fires on this path; both failure cases arm the retry alarm and answer null.
                firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            BDUtils.logError(LOG_TAG, "getInstanceId failed: "
                                    + task.getException().getMessage());
                            scheduleTokenRetry(context, 300000L, senderId);
                            if (callback != null) {
                                callback.onToken(senderId, null);
                            }
                            return;
                        }

                        if (task.getResult() == null) {
                            BDUtils.logError(LOG_TAG, "FCM register -- FAIL token is null");
                            scheduleTokenRetry(context, 300000L, senderId);
                            if (callback != null) {
                                callback.onToken(senderId, null);
                            }
                        } else {
                            String token = task.getResult();
                            BDUtils.logDebug(LOG_TAG, "FCM register -- token received");
                            // Saving the token with the version code lets isTokenCurrent reuse it
                            // until the version changes.
                            pushStorage.saveBasicSettings(senderId, token, requestedVersion);
                            if (callback != null) {
                                callback.onToken(senderId, token);
                            }
                        }
                    }
                });
                return;
            }

            // Reached only on the stored-token path; the fetch path answers from its listener.
            if (callback != null) {
                callback.onToken(senderId, token);
            }
        }

        boolean isRecentlyRegistered(String senderId) {
            return pushStorage.isAlarmRegistered(senderId);
        }
    }
}
