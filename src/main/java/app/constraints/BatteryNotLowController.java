/*
 * Keeps work that requires a battery that is not low waiting until that tracker reports true. A
 * new Trackers supplies the tracker, and ConstraintController handles the listening.
 */
package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

public class BatteryNotLowController extends ConstraintController<Boolean> {

    public BatteryNotLowController(Context context,
                                   @NonNull TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryNotLowTracker());
    }

    @Override
    boolean isConstrained(@NonNull Boolean isBatteryNotLow) {
        // False means constrained, so the matched work IDs go to onConstraintNotMet until the
        // tracker reports true.
        return !isBatteryNotLow;
    }

    @Override
    boolean appliesTo(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }
}
