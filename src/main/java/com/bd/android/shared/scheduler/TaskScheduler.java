/*
 * Schedules one-off and periodic background work through WorkManager, running BDTaskWorker under a
 * unique name made from the action plus ".one_off" or ".periodic". Each request carries only that
 * tag, while the code, payload, interval, flex and network flag are saved as JSON under the same
 * tag in a separate preference file. getTaskData returns that JSON, and hasScheduledTask checks
 * for it. Cancelling removes both the work and the entry. migrateOldTasks moves entries from an
 * older preference file into this scheme and then clears that file.
 */
package com.bd.android.shared.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.bd.android.shared.BDUtils;

import com.bd.android.shared.crash.ICrashReporter;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class TaskScheduler {
    private static final String LOG_TAG = "BDTaskScheduler";
    private static final String PREF_TAG_PREV = "BDTaskScheduler.preferences";
    public static final long ONE_MINUTE_SECONDS = TimeUnit.MINUTES.toSeconds(1);
    private static TaskScheduler instance;
    /**
     * Older store, read only by migrateOldTasks and cleared once it has processed any entries.
     */
    private final SharedPreferences taskPrefs;
    /**
     * Current store holding one JSON string per scheduled tag; the presence of a tag alone marks
     * its task as scheduled.
     */
    private final SharedPreferences workPrefs;
    private final WorkManager workManager;
    private final Context context;

    private TaskScheduler(Context context) {
        this.workManager = WorkManager.getInstance(context);
        this.taskPrefs = context.getSharedPreferences(PREF_TAG_PREV, Context.MODE_PRIVATE);
        this.workPrefs = context.getSharedPreferences("WorkManager.preferences", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Creates one shared instance lazily; later calls ignore their context argument and return the
     * first instance.
     */
    public static TaskScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new TaskScheduler(context);
        }
        return instance;
    }

    /**
     * Serialises the task settings kept in workPrefs. A flexTime of -1 puts null, which JSONObject
     * treats as removing the key, so one-off entries carry no "flex". Returns null if a put
     * throws.
     */
    private String buildTaskJson(int code, String action, String payload,
                                 long intervalInSeconds, long flexTime, boolean networkRequired) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", payload);
            json.put("action", action);
            json.put("interval", intervalInSeconds);
            json.put("flex", flexTime == -1 ? null : flexTime);
            json.put("network_required", networkRequired);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    private void cancelAlarm(String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_NO_CREATE returns an existing matching PendingIntent (same action, package and
        // request code 0) or null, so cancelling never creates one; FLAG_IMMUTABLE exists only
        // from API 23.
        int flag = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= 23) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flag);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void cancelTask(String tag) {
        BDUtils.logDebug(LOG_TAG, "cancelTask(..) tag = " + tag);
        // Only tags recorded in workPrefs are cancelled; work held by WorkManager without a
        // preference entry is left alone.
        if (workPrefs.contains(tag)) {
            workManager.cancelAllWorkByTag(tag);
            workPrefs.edit().remove(tag).apply();
            BDUtils.logError(LOG_TAG, "cancelTask(..) tag = " + tag + "is contained in prefs");
        }
    }

    public void cancelOneOffTask(String action) {
        String tag = action + ".one_off";
        cancelTask(tag);
    }

    public void cancelPeriodicTask(String action) {
        String tag = action + ".periodic";
        cancelTask(tag);
    }

    /**
     * Dropping a one-off entry means a later scheduleOneOff for the same action is no longer
     * skipped; periodic tags are kept because their work recurs.
     */
    protected void removeOneOffPref(String tag) {
        if (tag.endsWith(".one_off")) {
            workPrefs.edit().remove(tag).apply();
        }
    }

    private void scheduleOneOffWork(int code, String action, String payload, long intervalInSeconds, boolean networkRequired, boolean override) {
        BDUtils.logDebug(LOG_TAG, "WorkManager scheduleOneOffTask(..) action = " + action);

        String tag = action + ".one_off";
        // An entry in workPrefs counts as already scheduled, so without override nothing is
        // enqueued and the stored settings stay unchanged.
        if (hasScheduledTask(tag) && !override) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(networkRequired ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED)
                .setRequiresCharging(false)
                .build();

        Data taskData = new Data.Builder().putString("tag", tag).build();
        // The interval acts as a delay before the single run: 3600 starts it no sooner than an
        // hour after enqueueing. Only the tag travels as input data.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BDTaskWorker.class)
                .addTag(tag)
                .setInitialDelay(intervalInSeconds, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(taskData)
                .build();

        // REPLACE cancels queued work of the same unique name. KEEP ignores the new request, which
        // matters when WorkManager still holds work whose preference entry is gone.
        ExistingWorkPolicy policy = override ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP;
        workManager.enqueueUniqueWork(tag, policy, request);

        workPrefs.edit()
                .putString(
                        tag,
                        buildTaskJson(code, action, payload, intervalInSeconds, -1, networkRequired)
                ).apply();
    }

    private void schedulePeriodicWork(int code, String action, String payload,
                                      long intervalInSeconds, long flexInSeconds,
                                      boolean networkRequired, boolean override) {
        BDUtils.logDebug(LOG_TAG, "WorkManager schedulePeriodicTask(..) action = " + action);

        String tag = action + ".periodic";

        if (hasScheduledTask(tag) && !override) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(networkRequired ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED)
                .setRequiresCharging(false)
                .build();

        Data taskData = new Data.Builder().putString("tag", tag).build();
        // WorkManager runs the work once per interval inside a flex window at the end of each
        // period, and raises values below its minimums of 15 minutes for the interval and 5
        // minutes for flex.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BDTaskWorker.class, intervalInSeconds, TimeUnit.SECONDS, flexInSeconds, TimeUnit.SECONDS)
                .addTag(tag)
                .setConstraints(constraints)
                .setInputData(taskData)
                .build();

        ExistingPeriodicWorkPolicy policy = override ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP;
        workManager.enqueueUniquePeriodicWork(tag, policy, request);

        workPrefs.edit()
                .putString(
                        tag,
                        buildTaskJson(code, action, payload, intervalInSeconds, flexInSeconds, networkRequired)
                ).apply();
    }

    /**
     * Reschedules each old entry with replace false, so tags already in workPrefs stay as they
     * are. Entries that fail to parse, lack an action, have a zero interval or end in neither
     * suffix are not rescheduled, yet the final clear removes them too.
     */
    public void migrateOldTasks(ICrashReporter callback) {
        if (taskPrefs.getAll().isEmpty()) {
            BDUtils.logInfo(LOG_TAG, "Nothing to migrate from GCMNetworkManager to WorkManager");
            return;
        }

        BDUtils.logInfo(LOG_TAG, "Starting migration from GcmNetworkManager to WorkManager");
        for (String tag : taskPrefs.getAll().keySet()) {
            String j = taskPrefs.getString(tag, null);
            if (j == null) {
                continue;
            }

            JSONObject json;
            try {
                json = new JSONObject(j);
            } catch (JSONException e) {
                BDUtils.logError(LOG_TAG, "scheduleWithWorkManagerOldTasks(..) " + e.getMessage());
                continue;
            }

            String action = json.optString("action");
            if (TextUtils.isEmpty(action)) {
                continue;
            }

            // The old alarm for this action is cancelled first so it does not fire alongside the
            // new work.
            cancelAlarm(action);

            int code = json.optInt("code");

            String data = null;
            // Unlike optString, getString leaves data null when the key is absent instead of an
            // empty string.
            try {
                data = json.getString("data");
            } catch (JSONException e) {
            }

            long intervalInSeconds = json.optLong("interval");
            // optLong gives 0 for a missing or non-numeric interval, so such entries are reported
            // through the callback and skipped.
            if (intervalInSeconds == 0) {
                BDUtils.logError(LOG_TAG, "We do not know the period so we skip task with tag " + tag);
                callback.report(new Throwable("We do not know the period so we skip task with tag " + tag));
                continue;
            }

            boolean networkRequired = json.optBoolean("network_required");

            if (tag.endsWith(".periodic")) {
                long flex = json.optLong("flex");
                if (flex == 0) {
                    // A missing or zero flex falls back to five minutes, passed on as seconds.
                    flex = TimeUnit.MILLISECONDS.toSeconds(300000);
                }

                // Going through schedulePeriodic means that with logging enabled, the debug
                // interval and flex replace the migrated values.
                schedulePeriodic(code, action, data, intervalInSeconds, flex, networkRequired, false);
                BDUtils.logInfo(
                        LOG_TAG,
                        String.format(
                                Locale.ENGLISH,
                                "scheduled old task %s with \ncode = %d \naction = %s \nintervalInSeconds = %d \nflex = %d \nnetworkRequired = %b",
                                tag,
                                code,
                                action,
                                intervalInSeconds,
                                flex,
                                networkRequired
                        )
                );
            } else if (tag.endsWith(".one_off")) {
                scheduleOneOffReplacing(code, action, data, intervalInSeconds, networkRequired, false);

                BDUtils.logInfo(
                        LOG_TAG,
                        String.format(
                                Locale.ENGLISH,
                                "scheduled old task %s with \ncode = %d \naction = %s \nintervalInSeconds = %d \nnetworkRequired = %b",
                                tag,
                                code,
                                action,
                                intervalInSeconds,
                                networkRequired
                        )
                );
            }
        }

        taskPrefs.edit()
                .clear()
                .apply();
    }

    /**
     * Never replaces: if this action's one-off tag is already recorded, the call does nothing.
     */
    public synchronized void scheduleOneOff(int code, String action,
                                            String payload, long intervalInSeconds,
                                            boolean networkRequired) {
        scheduleOneOffReplacing(code, action, payload, intervalInSeconds, networkRequired, false);
    }

    public synchronized void scheduleOneOffReplacing(int code, String action,
                                                     String payload, long intervalInSeconds,
                                                     boolean networkRequired, boolean replace) {
        // With logging enabled, every one-off delay becomes 60 seconds regardless of what was
        // requested.
        if (BDUtils.isLogEnabled()) {
            intervalInSeconds = 60; // 1 minute
        }
        scheduleOneOffWork(code, action, payload, intervalInSeconds, networkRequired, replace);
    }

    public synchronized void schedulePeriodic(int code, String action,
                                              String payload, long intervalInSeconds,
                                              long flexInSeconds, boolean networkRequired, boolean replace) {
        // With logging enabled, the interval becomes 900 seconds (WorkManager's periodic minimum)
        // and flex becomes 480 seconds.
        if (BDUtils.isLogEnabled()) {
            intervalInSeconds = 15 * ONE_MINUTE_SECONDS; // 15 minutes
            flexInSeconds = 8 * ONE_MINUTE_SECONDS; // 8 minutes
        }
        schedulePeriodicWork(code, action, payload, intervalInSeconds, flexInSeconds, networkRequired, replace);
    }

    /**
     * Reflects only workPrefs, not whether WorkManager still holds the work or has finished it.
     */
    private boolean hasScheduledTask(String tag) {
        return workPrefs.contains(tag);
    }

    /**
     * Package-private lookup of the stored JSON for a tag, or null if none is recorded.
     */
    String getTaskData(String tag) {
        return workPrefs.getString(tag, null);
    }
}
