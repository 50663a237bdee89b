/*
 * Obtains a Firebase Cloud Messaging token for a sender ID, stores it in PushSettings and reports
 * the outcome to an optional listener. register checks Google Play Services on the caller's
 * thread, then hands a TokenTask to a single-thread executor, so token requests run one at a time.
 * TokenTask reuses a stored global token when there is one and otherwise asks Firebase. A failed
 * or empty answer enqueues a WorkManager retry five minutes later, deduplicated by a per-sender
 * tag.
 */
package com.bd.android.connect.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;

import callback.PushRegisterListener;

import com.google.android.gms.tasks.Task;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.WorkManagerUtilsKt;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.work.OneTimeWorkRequest;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

class GoogleRegistrar {

    public final static String TAG = "d";
    private Context context = null;
    private FirebaseMessaging messaging = null;
    private PushSettings storage = null;
    /**
     * Single thread, so TokenTasks from several register calls run in submission order and never
     * overlap.
     */
    private ExecutorService executor = null;

    GoogleRegistrar(Context context) {
        this.context = context;
        this.storage = PushSettings.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Maps a sender ID to a non-negative int. The CRC32 value lies in 0..4294967295, and taking it
     * modulo Integer.MAX_VALUE (2147483647) leaves 0..2147483646, which survives the cast without
     * turning negative; a CRC of exactly 2147483647 becomes 0. A null sender ID throws.
     */
    static int senderHash(String senderID) {
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(senderID.getBytes());
        return (int) (crc32.getValue() % Integer.MAX_VALUE);
    }

    /**
     * Enqueues a one-shot PushAlarmsWorker after the given delay, with input data carrying the
     * sender ID and the same REGISTRATION action string that PushReceiver matches. Nothing is
     * enqueued while work tagged "fcm" plus this sender ID is already scheduled, so repeated
     * failures keep a single pending retry.
     */
    private void scheduleRegistration(Context context, long millis, String senderId) {
        String tag = "fcm" + senderId;
        Data data = new Data.Builder().
                putString("INTENT_EXTRAS_SENDER", senderId).
                putString("com.lantavia.fcm.intent.ACTION", "com.lantavia.fcm.intent.REGISTRATION").
                build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushAlarmsWorker.class).
                setInputData(data).
                setInitialDelay(millis, TimeUnit.MILLISECONDS).
                addTag(tag).
                build();

        if (!PushAlarmsWorker.Companion.isTaskScheduled(tag, context)) {
            BDUtils.logDebugInfo(TAG, "Scheduling worker with tag: ->" + tag + "<-!");
            WorkManagerUtilsKt.getSafeWMInstance(context).enqueue(request);
        }
        else {
            BDUtils.logDebugInfo(TAG, "Not scheduling worker with tag: ->" + tag + "<-!");
        }
    }

    /**
     * Checks for Google PlayServices.
     *
     * @return Returns true if Google PlayServices is available.
     */
    boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        if (api == null) {
            return false;
        }
        int result = api.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            // A dialog appears only for errors the user can fix and only when an activity was
            // passed; false is returned either way, so this attempt treats the services as
            // unavailable.
            if (api.isUserResolvableError(result) && activity != null) {
                api.getErrorDialog(activity, result, 9000).show();
            }
            return false;
        }
        return true;
    }

    void clearStorage() {
        storage.clearAll();
    }

    void register(String senderId, PushRegisterListener listener, Activity activity) {
        // A null or empty sender ID fails fast on the caller's thread, before any work is queued.
        if (TextUtils.isEmpty(senderId)) {
            throw new RuntimeException("senderID is null or empty");
        }
        if (checkPlayServices(activity)) {
            executor.execute(new TokenTask(senderId, listener));
        } else {
            // Without Play Services the listener is told synchronously with a null token, and no
            // retry is scheduled.
            if (listener != null) {
                listener.onPushGoogleRegister(senderId, null);
            }
        }
    }

    void unregister(String senderId) {
        storage.setDispatchWebhook(senderId);
    }

    private class TokenTask implements Runnable {

        private final String senderId;
        private final PushRegisterListener listener;

        TokenTask(String senderId, PushRegisterListener listener) {
            this.senderId = senderId;
            this.listener = listener;
        }

        private void onTokenResult(String version, Task<String> task) {
            // Failure and a null result are handled alike: a retry is queued 5 * 60 * 1000 =
            // 300000 ms (five minutes) out, and the listener receives a null token.
            if (!task.isSuccessful()) {
                BDUtils.logDebugError(TAG, "getInstanceId failed: " + Objects.requireNonNull(task.getException()).getMessage());
                scheduleRegistration(context, 5 * 60 * 1000L, senderId);
                if (listener != null) {
                    listener.onPushGoogleRegister(senderId, null);
                }
                return;
            }

            if (task.getResult() == null) {
                BDUtils.logDebugError(TAG, "FCM register -- FAIL token is null");
                scheduleRegistration(context, 5 * 60 * 1000L, senderId);
                if (listener != null) {
                    listener.onPushGoogleRegister(senderId, null);
                }
                return;
            }

            String token = task.getResult();
            BDUtils.logDebugDebug(TAG, "FCM register -- token=" + token);
            storage.saveToken(senderId, token, version);

            if (listener != null) {
                listener.onPushGoogleRegister(senderId, token);
            }
        }


        @Override
        public void run() {
            // A token already stored globally is reused for every sender, so Firebase is asked
            // only when none exists yet.
            String token = storage.getGlobalToken();

            if (senderId != null && !senderId.isEmpty()) {
                String version = String.valueOf(BDUtils.getVersionCode(context));
                if (messaging == null) {
                    messaging = FirebaseMessaging.getInstance();
                }

                if (token != null) {
                    storage.saveToken(senderId, token, version);
                    if (listener != null) {
                        listener.onPushGoogleRegister(senderId, token);
                    }
                } else {
                    // getToken is asynchronous; onTokenResult runs when the task completes rather
                    // than on this executor thread, so run returns before the result is known.
                    messaging.getToken().addOnCompleteListener((Task<String> task) -> {
                        onTokenResult(version, task);
                    });
                }
            } else if (listener != null) {
                listener.onPushGoogleRegister(this.senderId, token);
            }
        }
    }
}
