/*
 * Routes app lock commands and the enabled state to a registered SDK, and holds both in a shared
 * queue until one registers. When no SDK is set, each call first broadcasts a start intent limited
 * to this app's own package; register then replays the queued commands in order, applies any
 * stored enabled state and empties the queue.
 */
package app.applock2;

import android.content.Context;
import android.content.Intent;

import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.FeatureError;
import app.features.CommandQueue;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import sdk.logging.SdkLogger;

public final class AppLockManager {
    public static final AppLockManager instance = new AppLockManager();
    /**
     * Static, so every caller shares the one registered SDK; null until register runs.
     */
    private static AppLockSdk sdk;

    public interface AppLockSdk {
        void send(AppLockCommand<?> command);

        void setEnabled(boolean value);
    }

    private static final CommandQueue.Queue<AppLockCommand<?>> fallbackSdk = CommandQueue.Companion.getQueue(CommandQueue.QueueType.AppLock);

    private AppLockManager() {
    }

    /**
     * Sets the SDK and hands it the commands, then the enabled state, that the fallback held
     * before it was set.
     */
    public final void register(AppLockSdk appLockSdk) {
        sdk = appLockSdk;
        for (AppLockCommand<?> appLockCommand : fallbackSdk.getCommands()) {
            appLockSdk.send(appLockCommand);
        }
        if (fallbackSdk.getEnabledState().isSet()) {
            appLockSdk.setEnabled(fallbackSdk.getEnabledState().getValue());
        }
        // Emptying the queue after replay stops a later register from sending the same commands a
        // second time.
        fallbackSdk.clear();
    }

    public final void send(AppLockCommand<?> appLockCommand) {
        Intrinsics.checkNotNullParameter(appLockCommand, "cmd");
        // With no SDK and no context to broadcast from, the command is failed through its own
        // callback instead of being queued.
        if (sdk == null && !sendStartBroadcast()) {
            appLockCommand.getCallback().invoke(new CommandResult.Failure<>(FeatureError.MissingParameterError.ContextParameter.INSTANCE));
            return;
        }
        AppLockSdk appLockSdk = sdk;
        Unit handled = null;
        if (appLockSdk != null) {
            appLockSdk.send(appLockCommand);
            handled = Unit.INSTANCE;
        }
        // The broadcast went out but nothing has registered yet, so the command waits in the queue
        // for register.
        if (handled == null) {
            fallbackSdk.add(appLockCommand);
            SdkLogger.instance.errorSdk("Could not send app lock command. Not initialized");
        }
    }

    public final void setEnabled(boolean enabled) {
        // Unlike send, a failed start is only logged; the value still falls through to the queue
        // below.
        if (sdk == null && !sendStartBroadcast()) {
            SdkLogger.instance.errorSdk("Could not start AppLockSDK");
        }
        AppLockSdk appLockSdk = sdk;
        Unit handled = null;
        if (appLockSdk != null) {
            appLockSdk.setEnabled(enabled);
            handled = Unit.INSTANCE;
        }
        if (handled == null) {
            fallbackSdk.setEnabled(enabled);
            SdkLogger.instance.errorSdk("Could set app lock enabled state. Not initialized");
        }
    }

    /**
     * Returns true only when a context was available and the broadcast was sent, not when anything
     * received it.
     */
    public final boolean sendStartBroadcast() {
        Intent intent;
        Context context = EvrovioSdk.INSTANCE.getContext();
        if (context != null) {
            intent = new Intent("com.lantavia.applock.sdk.SEND_COMMAND");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            intent = null;
        }
        return intent != null;
    }
}
