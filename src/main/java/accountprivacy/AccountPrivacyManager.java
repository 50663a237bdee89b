/*
 * Routes privacy commands and an enabled flag to a single static listener, and holds them in the
 * shared Privacy command queue while no listener is registered. When there is no listener,
 * sendCommand and setEnabledState first send a broadcast through the SDK context. If that context
 * is missing, sendCommand fails the command through its callback, and setEnabledState only logs.
 * register hands the queued commands and any buffered enabled flag to the new listener, then
 * clears the queue. All state is static, so every caller shares one listener and one queue through
 * the singleton.
 */
package accountprivacy;

import android.content.Context;
import android.content.Intent;

import app.features.CommandQueue;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.FeatureError;

import sdk.logging.SdkLogger;

/**
 * This class is used to send Commands to AccPrivacy.
 */
public final class AccountPrivacyManager {
    public static final AccountPrivacyManager instance = new AccountPrivacyManager();
    private static final CommandQueue.Queue<PrivacyCommand<?>> privacyQueue = CommandQueue.Companion.getQueue(CommandQueue.QueueType.Privacy);
    /**
     * Null until register is called; a later register replaces it.
     */
    private static PrivacyListener listener;

    private AccountPrivacyManager() {
    }

    public final void register(PrivacyListener privacyListener) {
        SdkLogger.INSTANCE.verboseSdk("Account Privacy Registered");
        listener = privacyListener;
        // Deliver whatever was queued before a listener was available
        for (PrivacyCommand<?> command : privacyQueue.getCommands()) {
            PrivacyListener current = listener;
            if (current != null) {
                current.onCommand(command);
            }
        }
        // The enabled flag is forwarded only if setEnabledState buffered one while no listener
        // existed.
        if (privacyQueue.getEnabledState().isSet()) {
            PrivacyListener current = listener;
            if (current != null) {
                current.onEnabledChanged(privacyQueue.getEnabledState().getValue());
            }
        }
        // Clearing after replay keeps a later register from receiving the same commands again.
        privacyQueue.clear();
    }

    public final void sendCommand(PrivacyCommand<?> cmd) {
        // A successful broadcast does not set listener, so unless a listener has registered by the
        // next check, the command falls through to the queue and waits for register.
        if (listener == null && !sendInitBroadcast()) {
            SdkLogger.INSTANCE.errorSdk("Could not start sendCommand - AccPrivacy");
            // The command is neither queued nor forwarded; its callback gets a failure naming the
            // missing context.
            cmd.getCallback().invoke(new CommandResult.Failure(FeatureError.MissingParameterError.ContextParameter.INSTANCE));
            return;
        }
        PrivacyListener privacyListener = listener;
        if (privacyListener != null) {
            privacyListener.onCommand(cmd);
        } else {
            privacyQueue.add(cmd);
            SdkLogger.INSTANCE.errorSdk("AccPrivacy not initialized. Could not send command:" + cmd);
        }
    }

    public final void setEnabledState(boolean enabled) {
        if (listener == null && !sendInitBroadcast()) {
            SdkLogger.INSTANCE.errorSdk("Could not start setEnabledState - AccPrivacy");
            return;
        }
        PrivacyListener privacyListener = listener;
        if (privacyListener != null) {
            privacyListener.onEnabledChanged(enabled);
        } else {
            privacyQueue.setEnabled(enabled);
            SdkLogger.INSTANCE.errorSdk("AccPrivacy enable state not set. Not initialized");
        }
    }

    /**
     * Returns true once the broadcast has been sent, which does not mean any receiver handled it.
     * It returns false only when the SDK has no context.
     */
    public final boolean sendInitBroadcast() {
        Context context = EvrovioSdk.INSTANCE.getContext();
        if (context != null) {
            SdkLogger.INSTANCE.verboseSdk("Initializing AccountPrivacySDK");
            Intent intent = new Intent("com.lantavia.privacysdk.SEND_COMMAND");
            // Restricting the intent to the app's own package keeps the broadcast inside that app.
            intent.setPackage(context.getPackageName());
            intent.setFlags(402653188);
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * Receives commands and enabled changes, either live from the manager or replayed from the
     * queue inside register.
     */
    public interface PrivacyListener {
        void onCommand(PrivacyCommand<?> privacyCommand);

        void onEnabledChanged(boolean enabled);
    }
}
