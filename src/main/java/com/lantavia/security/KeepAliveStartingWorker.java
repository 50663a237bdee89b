package com.lantavia.security;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

/**
 * Starts, from WorkManager, the foreground service of this package that its input names
 * ("service_name_field": the service's simple name).
 */
public class KeepAliveStartingWorker extends Worker {

    public static final Helper helper = new Helper();

    public KeepAliveStartingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String serviceName = getInputData().getString("service_name_field");
        if (serviceName == null) {
            return Result.failure();
        }
        Context context = getApplicationContext();
        Intent start = new Intent().setClassName(context, KeepAliveStartingWorker.class.getPackage().getName() + "." + serviceName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(start);
        } else {
            context.startService(start);
        }
        return Result.success();
    }

    public static final class Helper {

        /** Whether work with the tag is queued or running. */
        public boolean isScheduled(Context context, String tag) {
            try {
                List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
                for (WorkInfo info : work) {
                    if (!info.getState().isFinished()) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
