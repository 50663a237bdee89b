package antitheft;

import android.os.Build;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;
import com.bd.android.shared.SharedUtils;
import commands.Commands;
import kotlin.Unit;
import messaging.client.Messenger2;

/**
 * Anti-theft's state as its screen and setup dialog ask it: the switches and rights the anti-theft
 * module holds (through PermissionStates, the module's commands), and whether the feature is in
 * the subscription.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Anti-theft is not turned on for the account: signed out, or not in the subscription. The
     * command layer's own check answers, on a query it would refuse then.
     */
    public static boolean needsActivation() {
        boolean[] refused = {false};
        Messenger2.INSTANCE.sendEvent(new Commands.CoreAccessQuery(result -> {
            if (result instanceof CommandResult.Failure) {
                Object error = ((CommandResult.Failure<?, ?>) result).getError();
                refused[0] = error instanceof FeatureError.NotLoggedInError
                        || error instanceof FeatureError.ServerError
                        && ((FeatureError.ServerError) error).getName() instanceof LoginError.NoSubscriptionError;
            }
            return Unit.INSTANCE;
        }));
        return refused[0];
    }

    /** The app is a device administrator (it can lock and wipe). */
    public static boolean isDeviceAdminActive() {
        return PermissionStates.hasCoreAccess();
    }

    /** Set up: device administrator, and below Android 11 the app PIN (from 11 the device's own lock stands in). */
    public static boolean isConfigured() {
        return isDeviceAdminActive() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || SharedUtils.isActivated());
    }

    public static boolean isAntitheftConfigured() {
        return isConfigured();
    }

    /** The location permissions remote locate needs are not all given. */
    public static boolean isLocationPermissionMissing() {
        return PermissionStates.isStateSevenOk();
    }

    /** The device has a secure lock screen. */
    public static boolean isDeviceLockEnabled() {
        return PermissionStates.isStateTwoOk();
    }

    /** The device's location is on. */
    public static boolean isLocationServiceEnabled() {
        return PermissionStates.isStateFourOk();
    }

    public static boolean isRemoteLocateEnabled() {
        return PermissionStates.isStateThreeOk();
    }

    public static void setRemoteLocateEnabled(boolean enabled) {
        PermissionStates.setFeatureK(enabled);
    }

    public static boolean isRemoteLockEnabled() {
        return PermissionStates.isStateFiveOk();
    }

    public static void setRemoteLockEnabled(boolean enabled) {
        PermissionStates.setFeatureL(enabled);
    }

    public static boolean isRemoteWipeEnabled() {
        return PermissionStates.isStateSixOk();
    }

    public static void setRemoteWipeEnabled(boolean enabled) {
        PermissionStates.setFeatureN(enabled);
    }
}
