package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.Logger;
import androidx.work.NetworkType;

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    private static final String tag = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean appliesTo(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(@NonNull NetworkState state) {
        // Below API 24 the roaming check is skipped, only isConnected() decides, and a log line is written
        // on every check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(tag,
                    "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !state.isConnected();
        }

        // From API 24 on, the constraint is met only when both isConnected() and isNotRoaming() are true.
        return !(state.isConnected() && state.isNotRoaming());
    }
}
