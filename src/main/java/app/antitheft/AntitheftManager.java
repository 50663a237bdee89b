package app.antitheft;

import android.content.Context;
import android.content.Intent;

import app.features.CommandQueue;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.FeatureError;
import app.features.FeatureSettings;

import sdk.logging.SdkLogger;

/**
 * Sends commands to the anti-theft module. The module's command processor registers on the start
 * broadcast (its CommandsReceiver); commands sent before that wait in the queue.
 */
public final class AntitheftManager {
    public static final AntitheftManager instance = new AntitheftManager();
    private static final CommandQueue.Queue<AntitheftCommand<?>> queue = CommandQueue.Companion.getQueue(CommandQueue.QueueType.Antitheft);
    private static CommandListener listener;

    private AntitheftManager() {
    }

    /** Hands the queued commands to the listener, in the order they were sent. */
    public void register(CommandListener commandListener) {
        listener = commandListener;
        for (AntitheftCommand<?> command : queue.getCommands()) {
            commandListener.onCommand(command);
        }
        queue.clear();
    }

    public void send(AntitheftCommand<?> cmd) {
        if (listener == null && !sendStartBroadcast()) {
            SdkLogger.INSTANCE.errorSdk("Could not send command - Antitheft");
            cmd.getCallback().invoke(new CommandResult.Failure<>(FeatureError.MissingParameterError.ContextParameter.INSTANCE));
            return;
        }
        CommandListener commandListener = listener;
        if (commandListener != null) {
            commandListener.onCommand(cmd);
        } else {
            queue.add(cmd);
            SdkLogger.INSTANCE.verboseSdk("Antitheft not started yet. Queued command:" + cmd);
        }
    }

    /** Keeps the switch the commands are let through by, and starts the module's processor. */
    public void setEnabled(boolean enabled) {
        FeatureSettings.INSTANCE.setAntitheftEnabled(enabled);
        if (listener == null) {
            sendStartBroadcast();
        }
    }

    /** Lets go of the processor and of the commands still waiting. */
    public void dispose() {
        listener = null;
        queue.clear();
    }

    /** True when the broadcast was sent; false only without a context. */
    public boolean sendStartBroadcast() {
        Context context = EvrovioSdk.INSTANCE.getContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent("com.lantavia.antitheft.sdk.SEND_COMMAND");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }

    public interface CommandListener {
        void onCommand(AntitheftCommand<?> cmd);
    }
}
