/*
 * Forwards SoldeNoCommand objects and an enabled flag to one SoldeNoListener, and queues them in a
 * shared CommandQueue while no listener is attached. With no listener attached, sendCommand and
 * setEnabledState first call connect, which broadcasts an intent to the app's own package. If a
 * context exists, the item is queued. Later, register delivers the queued commands and then the
 * enabled state, and clears the queue. Without a context, commands fail through their callback and
 * enabled changes are dropped.
 */
package soldeno;

import android.content.Context;
import android.content.Intent;

import app.features.CommandQueue;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.FeatureError;

import kotlin.Unit;

import sdk.logging.SdkLogger;

public final class SoldeNoClient {
    /**
     * Static, so all callers share the one listener; each register call replaces the previous one.
     */
    private static SoldeNoListener handler;
    public final static SoldeNoClient instance = new SoldeNoClient();
    private static final CommandQueue.Queue<SoldeNoCommand<?>> featureHandle = CommandQueue.Companion.getQueue(CommandQueue.QueueType.SoldeNo);

    private SoldeNoClient() {
    }

    /**
     * Attaches the listener and hands it the commands, then the enabled state, that were queued
     * before it was attached.
     */
    public final void register(SoldeNoListener listener) {
        handler = listener;
        for (SoldeNoCommand<?> command : featureHandle.getCommands()) {
            listener.onCommand(command);
        }
        if (featureHandle.getEnabledState().isSet()) {
            listener.onEnabledChanged(featureHandle.getEnabledState().getValue());
        }
        // Clearing after delivery keeps the same commands and state from reaching a later
        // listener.
        featureHandle.clear();
    }

    public final void sendCommand(SoldeNoCommand<?> command) {
        // The command fails at once, with a ContextParameter error, only when no listener is
        // attached and connect finds no context. A successful connect still leaves handler null,
        // so the command falls through to the queue below.
        if (handler == null && !connect()) {
            SdkLogger.INSTANCE.errorSdk("Could not start sendCommand - SoldeNo SDK");
            command.getCallback().invoke(new CommandResult.Failure<>(FeatureError.MissingParameterError.ContextParameter.INSTANCE));
            return;
        }
        SoldeNoListener listener = handler;
        Unit result;
        // result is non-null exactly when a listener took the command; null means it must be
        // queued until register runs.
        if (listener != null) {
            listener.onCommand(command);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }
        if (result == null) {
            featureHandle.add(command);
            SdkLogger.INSTANCE.errorSdk("SoldeNo Not Initialized. Could not send command:" + command);
        }
    }

    public final void setEnabledState(boolean enabled) {
        if (handler == null && !connect()) {
            SdkLogger.INSTANCE.errorSdk("Could not start setEnabledState - PCaaSSDK");
            return;
        }
        SoldeNoListener listener = handler;
        Unit result;
        if (listener != null) {
            listener.onEnabledChanged(enabled);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }
        if (result == null) {
            featureHandle.setEnabled(enabled);
            SdkLogger.INSTANCE.errorSdk("SoldeNo not registered. Enable state not set");
        }
    }

    public final boolean connect() {
        Context context = EvrovioSdk.INSTANCE.getContext();
        if (context != null) {
            SdkLogger.INSTANCE.verboseSdk("Initializing SoldeNo SDK");
            Intent it = new Intent("com.lantavia.sdk.parentalcontrol.SEND_COMMAND");
            // setPackage limits the broadcast to receivers in this app's own package.
            it.setPackage(context.getPackageName());
            it.setFlags(402653188);
            context.sendBroadcast(it);
            return true;
        }
        return false;
    }

    public interface SoldeNoListener {
        void onEnabledChanged(boolean enabled);

        void onCommand(SoldeNoCommand<?> command);
    }
}
