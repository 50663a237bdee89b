/*
 * Keeps work that requires storage that is not low waiting until that tracker reports true. A new
 * Trackers supplies the tracker, and ConstraintController handles the listening.
 */
package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(Context context,
                                   @NonNull TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getStorageNotLowTracker());
    }

    @Override
    boolean isConstrained(@NonNull Boolean isStorageNotLow) {
        // False means constrained, so the matched work IDs stay reported as not met until the
        // tracker reports true.
        return !isStorageNotLow;
    }

    @Override
    boolean appliesTo(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }
}
