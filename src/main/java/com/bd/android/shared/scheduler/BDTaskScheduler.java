/*
 * Schedules app tasks on RemoteWorkManager and keeps, for each task it schedules, a JSON record of
 * its parameters in WorkManager.preferences under the same tag that names and tags the work. The
 * tag is the action plus ".one_off" or ".periodic", and it is passed to BDTaskWorker as input data
 * so a run can look its record up through optStringData. The stored record also decides whether a
 * later schedule call is skipped and whether a cancel call acts at all. A one-time migration reads
 * records from the legacy preferences file, cancels their old alarm broadcasts and reschedules
 * them through the same scheduling path.
 */
package com.bd.android.shared.scheduler;

import static com.bd.android.shared.BDUtils.logDebugDebug;
import static com.bd.android.shared.BDUtils.logDebugError;
import static com.bd.android.shared.BDUtils.logDebugInfo;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.WorkManagerUtilsKt;
import com.bd.android.shared.crash.ICrashReporter;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.multiprocess.RemoteWorkManager;

public class BDTaskScheduler {
    private static final String TAG = "BDTaskScheduler";

    // PREFS_FILENAME is do not used anymore in new implementation of scheduler methods.
    // This is used only to get old tasks and schedule them provide by new task scheduling
    private static final String BD_TASK_SCHEDULER_PREFS_FILENAME = "BDTaskScheduler.preferences";
    /**
     * Holds the live task records: keys are full tags such as "sync.periodic", values are the JSON
     * built by buildJsonData.
     */
    private static final String WORK_MANAGER_PREFS_FILENAME = "WorkManager.preferences";

    public static final long ADDITIONAL_END_DELAY = TimeUnit.MINUTES.toSeconds(1);
    /**
     * Replaces the caller's one-off delay whenever logging is enabled, so with logging on every
     * one-off task starts after one minute.
     */
    public static final long DEBUG_START_DELAY_SECONDS = 60;
    /**
     * Input-data key under which the worker receives the full task tag.
     */
    public static final String TASK_TAG = "tag";
    public static final String PERIODIC_SUFIX = ".periodic";
    public static final String ONE_OFF_SUFIX = ".one_off";

    @SuppressLint("StaticFieldLeak")
    private static BDTaskScheduler mInstance = null;

    @NonNull
    private final SharedPreferences mPrefs;

    @NonNull
    private final SharedPreferences mWorkManagerPrefs;

    @NonNull
    private final RemoteWorkManager mRemoteWorkManager;

    @NonNull
    private final Context mContext;

    private BDTaskScheduler(@NonNull Context context) {
        mRemoteWorkManager = WorkManagerUtilsKt.getSafeRemoteWMInstance(context);

        mPrefs = context.getSharedPreferences(BD_TASK_SCHEDULER_PREFS_FILENAME, Context.MODE_PRIVATE);
        mWorkManagerPrefs = context.getSharedPreferences(WORK_MANAGER_PREFS_FILENAME, Context.MODE_PRIVATE);
        this.mContext = context;
    }

    /**
     * Acts only when a record for the tag exists: it cancels the work by tag and drops the record,
     * so work enqueued without a record is not cancelled by this path.
     */
    private void cancelTask(@NonNull String tag) {

        logDebugDebug(TAG, "cancelTask(..) tag = " + tag);

        if (mWorkManagerPrefs.contains(tag)) {
            mRemoteWorkManager.cancelAllWorkByTag(tag);
            mWorkManagerPrefs.edit().remove(tag).apply();
            logDebugError(TAG, "cancelTask(..) tag = " + tag + " is contained in prefs");
        }
    }

    @NonNull
    public static BDTaskScheduler getInstance(@NonNull Context context) {
        // Creates the instance lazily; the Context of the first call is kept, and contexts passed
        // in later calls are ignored.
        if (mInstance == null) {
            mInstance = new BDTaskScheduler(context);
        }
        return mInstance;
    }

    /**
     * Serializes the parameters kept for lookup and migration. A flex of -1 is put as null, and
     * org.json removes a key put with null, so one-off records have no "flex" key; a null data
     * value is likewise left out. On JSONException it returns null, and SharedPreferences treats
     * putString with null as a removal.
     */
    @Nullable
    private String buildJsonData(int code, @NonNull String action, @Nullable String data, long intervalInSeconds,
                                 long flex, boolean networkRequired) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", data);
            json.put("action", action);
            json.put("interval", intervalInSeconds);
            json.put("flex", -1L == flex ? null : flex);
            json.put("network_required", networkRequired);
        } catch (JSONException e) {
            return null;
        }

        return json.toString();
    }

    /**
     * Looks up an existing broadcast PendingIntent for this action in this package with request
     * code 0; FLAG_NO_CREATE makes the lookup return null instead of creating one, and then there
     * is nothing to cancel.
     */
    private void cancelAlarm(String action) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action).setPackage(mContext.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            alarmManager.cancel(pi);
        }
    }

    /**
     * Reflects the preferences record only, not the actual WorkManager state.
     */
    private boolean hasScheduledTask(@NonNull String tag) {
        return mWorkManagerPrefs.contains(tag);
    }

    private void oneOffWithWorkManager(int code, @NonNull String action, @Nullable String data, long intervalInSeconds, boolean networkRequired, boolean replaceCurrent) {
        logDebugDebug(TAG, "WorkManager scheduleOneOffTask(..) action = " + action + " in " + intervalInSeconds + " seconds ; updateCurrent="
                + replaceCurrent + " networkRequired=" + networkRequired);

        // Example: action "sync" gives the tag and unique work name "sync.one_off".
        String tag = action + ONE_OFF_SUFIX;

        // An existing record with replaceCurrent false leaves both the current work and its record
        // untouched.
        if (hasScheduledTask(tag) && !replaceCurrent) {
            return;
        }

        Constraints connected = new Constraints.Builder()
                .setRequiredNetworkType(networkRequired ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED)
                .setRequiresCharging(false)
                .build();

        Data inputData = new Data.Builder()
                .putString(TASK_TAG, tag)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BDTaskWorker.class)
                .addTag(tag)
                .setInitialDelay(intervalInSeconds, TimeUnit.SECONDS)
                .setConstraints(connected)
                .setInputData(inputData)
                .build();

        // KEEP still applies when work under this name exists without a record in preferences.
        ExistingWorkPolicy policy = replaceCurrent ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP;
        mRemoteWorkManager.enqueueUniqueWork(tag, policy, workRequest);


        // The record is written after enqueueing; for one-off tasks intervalInSeconds is the
        // initial delay, and flex is stored as -1, which buildJsonData leaves out.
        mWorkManagerPrefs.edit().putString(tag, buildJsonData(code, action, data, intervalInSeconds, -1, networkRequired)).apply(); //flexInSeconds = -1
    }

    private void periodicWithWorkManager(int code, @NonNull String action, @Nullable String data, long intervalInSeconds, long flexInSeconds, boolean networkRequired, boolean replaceCurrent) {
        logDebugDebug(TAG, "WorkManager schedulePeriodicTask(..) action = " + action + " for period " + intervalInSeconds + " seconds ; updateCurrent=" + replaceCurrent + " networkRequired=" + networkRequired);

        String tag = action + PERIODIC_SUFIX;

        if (hasScheduledTask(tag) && !replaceCurrent) {
            return;
        }

        Constraints connected = new Constraints.Builder()
                .setRequiredNetworkType(networkRequired ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED)
                .setRequiresCharging(false)
                .build();

        Data inputData = new Data.Builder()
                .putString(TASK_TAG, tag)
                .build();

        // WorkManager raises an interval below 15 minutes to 15 minutes and a flex below 5 minutes
        // to 5 minutes, and caps flex at the interval.
        PeriodicWorkRequest periodicTask = new PeriodicWorkRequest.Builder(BDTaskWorker.class, intervalInSeconds, TimeUnit.SECONDS, flexInSeconds, TimeUnit.SECONDS)
                .addTag(tag)
                .setConstraints(connected)
                .setInputData(inputData)
                .build();

        // REPLACE cancels the current period and starts a new one; KEEP leaves existing work under
        // this name as it is.
        final ExistingPeriodicWorkPolicy periodicWorkPolicy = replaceCurrent ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP;
        mRemoteWorkManager.enqueueUniquePeriodicWork(tag, periodicWorkPolicy, periodicTask);

        mWorkManagerPrefs.edit().putString(tag, buildJsonData(code, action, data, intervalInSeconds, flexInSeconds, networkRequired)).apply();
    }

    /**
     * With logging enabled the requested delay is ignored and the task runs after
     * DEBUG_START_DELAY_SECONDS; scheduleOneOffTaskRelease uses the given delay in every case.
     */
    public synchronized void scheduleOneOffTask(int code, @NonNull String action, @Nullable String data, long intervalInSeconds, boolean networkRequired, boolean replaceCurrent) {
        if (BDUtils.isLogEnabled()) {
            intervalInSeconds = DEBUG_START_DELAY_SECONDS;
        }

        oneOffWithWorkManager(code, action, data, intervalInSeconds, networkRequired, replaceCurrent);
    }

    public synchronized void scheduleOneOffTaskRelease(int code, @NonNull String action, @Nullable String data, long intervalInSeconds, boolean networkRequired, boolean replaceCurrent) {
        oneOffWithWorkManager(code, action, data, intervalInSeconds, networkRequired, replaceCurrent);
    }

    /**
     * With logging enabled the interval and flex become 15 and 8 minutes, so a run falls in the
     * last 8 minutes of each 15-minute period; schedulePeriodicTaskRelease keeps the caller's
     * values.
     */
    public synchronized void schedulePeriodicTask(int code, @NonNull String action, @Nullable String data, long intervalInSeconds, long flexInSeconds, boolean networkRequired, boolean replaceCurrent) {
        if (BDUtils.isLogEnabled()) {
            intervalInSeconds = TimeUnit.MINUTES.toSeconds(15);
            flexInSeconds = TimeUnit.MINUTES.toSeconds(8);
        }

        periodicWithWorkManager(code, action, data, intervalInSeconds, flexInSeconds, networkRequired, replaceCurrent);
    }

    public synchronized void schedulePeriodicTaskRelease(int code, @NonNull String action, @Nullable String data, long intervalInSeconds, long flexInSeconds, boolean networkRequired, boolean replaceCurrent) {
        periodicWithWorkManager(code, action, data, intervalInSeconds, flexInSeconds, networkRequired, replaceCurrent);
    }

    /**
     * Returns the JSON record stored for a full tag, or null if none is stored.
     */
    @Nullable
    public String optStringData(@NonNull String tag) {
        return mWorkManagerPrefs.getString(tag, null);
    }

    /**
     * Only one-off records are dropped here; periodic records stay, and cancelPeriodicTask needs
     * that record to act.
     */
    protected void removeFromPrefIfOneOff(@NonNull String tag) {
        if (tag.endsWith(ONE_OFF_SUFIX)) {
            mWorkManagerPrefs.edit().remove(tag).apply();
        }

    }

    public void cancelOneOffTask(@NonNull String actionName) {
        cancelTask(actionName + ONE_OFF_SUFIX);
    }

    public void cancelPeriodicTask(@NonNull String actionName) {
        cancelTask(actionName + PERIODIC_SUFIX);
    }

    /**
     * Cancels every unfinished work request known to this RemoteWorkManager, including work not
     * scheduled by this class, then deletes all records.
     */
    public void cancelAllTasks() {
        mRemoteWorkManager.cancelAllWork();
        mWorkManagerPrefs.edit().clear().apply();
    }

    /**
     * Migrates entries from BDTaskScheduler.preferences; the file is cleared after the loop
     * whether each entry was rescheduled or skipped, so the migration runs once.
     */
    public void scheduleOldTasksWithWorkManager(@NonNull ICrashReporter reporter) {
        if (mPrefs.getAll().isEmpty()) {
            logDebugInfo(TAG, "Nothing to migrate from GCMNetworkManager to WorkManager");
            return;
        }

        logDebugInfo(TAG, "Starting migration from GcmNetworkManager to WorkManager");

        for(String tag : mPrefs.getAll().keySet()) {

            String jsonData = mPrefs.getString(tag, null);
            if (jsonData == null) {
                continue;
            }

            JSONObject json;
            try {
                json = new JSONObject(jsonData);
            } catch (JSONException e) {
                logDebugError(TAG, "scheduleWithWorkManagerOldTasks(..) " + e.getMessage());
                continue;
            }

            // Entries without an action map to no broadcast and no tag, so they are skipped.
            String action = json.optString("action");
            if (TextUtils.isEmpty(action)) {
                continue;
            }

            // The legacy alarm for this action is cancelled before rescheduling, so the task is
            // not left registered with AlarmManager as well.
            cancelAlarm(action);

            int code = json.optInt("code");

            String data = null;
            try {
                // getString throws when "data" is absent, which is how a null value is stored, and
                // data then stays null.
                data = json.getString("data");
            } catch (JSONException e) {
               //data is optional data
            }

            // optLong returns 0 for a missing or non-numeric interval; such entries are reported
            // and skipped.
            long intervalInSeconds = json.optLong("interval");
            if (intervalInSeconds == 0) {
                logDebugError(TAG, "We do not know the period so we skip task with tag " + tag);
                reporter.report(new Throwable("We do not know the period so we skip task with tag " + tag));
                continue;
            }

            boolean networkRequired = json.optBoolean("network_required");

            // Tags ending with neither suffix match no branch; they are not rescheduled but are
            // still removed by the clear below.
            if (tag.endsWith(PERIODIC_SUFIX)) {

                // A missing flex reads as 0 and becomes 300 seconds, the five-minute minimum flex
                // that WorkManager allows.
                long flexInSeconds = json.optLong("flex");
                if (flexInSeconds == 0) {
                    flexInSeconds = TimeUnit.MILLISECONDS.toSeconds(300000L);
                }

                // replaceCurrent is false, so a task already recorded in the new preferences keeps
                // its schedule; the public method is called, so the logging-enabled overrides
                // apply to migrated tasks as well.
                schedulePeriodicTask(code, action, data, intervalInSeconds, flexInSeconds, networkRequired, false);

                logDebugInfo(TAG, String.format(Locale.ENGLISH, "scheduled old task %s with \ncode = %d \naction = %s \nintervalInSeconds = %d \nflex = %d \nnetworkRequired = %b",
                        tag, code, action, intervalInSeconds, flexInSeconds, networkRequired));

            } else if (tag.endsWith(ONE_OFF_SUFIX)){
                // The stored interval becomes the initial delay of the rescheduled one-off task.
                scheduleOneOffTask(code, action, data, intervalInSeconds, networkRequired, false);

                logDebugInfo(TAG, String.format(Locale.ENGLISH, "scheduled old task %s with \ncode = %d \naction = %s \nintervalInSeconds = %d \nnetworkRequired = %b",
                        tag, code, action, intervalInSeconds, networkRequired));
            }

        }

        // Clearing after the loop means entries skipped for bad JSON, a missing action or a zero
        // interval are discarded rather than retried.
        mPrefs.edit().clear().apply();

    }
}
