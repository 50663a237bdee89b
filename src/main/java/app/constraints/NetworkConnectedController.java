/*
 * Keeps work whose required network type is exactly CONNECTED waiting until the network state
 * tracker reports a usable connection. The tracker comes from a new Trackers, and
 * ConstraintController does the listening and the callbacks.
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

public class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context,
                                      @NonNull TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean appliesTo(@NonNull WorkSpec workSpec) {
        // The test is strict equality, so work asking for UNMETERED or METERED, for example, is
        // not matched here.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isConstrained(@NonNull NetworkState state) {
        // From API 26 on, isValidated() must also be true for the constraint to be met; earlier releases
        // check only isConnected().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For example, a state that is connected but not validated gives true (constrained) on
            // API 26 and later, but false on older releases.
            return !(state.isConnected() && state.isValidated());
        } else {
            return !state.isConnected();
        }
    }
}
