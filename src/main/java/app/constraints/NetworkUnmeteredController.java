/*
 * Keeps work that needs an unmetered network waiting until the network state tracker reports a
 * connection that is not metered. The tracker comes from a new Trackers, and ConstraintController
 * does the listening and the callbacks.
 */
package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.NetworkType;

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean appliesTo(@NonNull WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED work is matched only from API 30 (R) on. Below that, only
        // UNMETERED is matched.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isConstrained(@NonNull NetworkState state) {
        // Met only when isConnected() is true and isMetered() is false.
        return !state.isConnected() || state.isMetered();
    }
}
