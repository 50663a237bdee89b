/*
 * Keeps work that requires charging waiting until the charging tracker reports true. A new
 * Trackers supplies that tracker, and ConstraintController does the listening and the callbacks.
 */
package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

public class BatteryChargingController extends ConstraintController<Boolean> {

    public BatteryChargingController(Context context,
                                     @NonNull TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    boolean isConstrained(@NonNull Boolean isCharging) {
        // A false reading means constrained, so the matched work IDs are reported through
        // onConstraintNotMet.
        return !isCharging;
    }

    @Override
    boolean appliesTo(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }
}
