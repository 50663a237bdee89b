package ncc;

import app.features.CommandQueue;

import sdk.logging.SdkLogger;

/**
 * Sends commands to the scam alert module. Commands and the enabled state wait in the queue for
 * the module's command listener.
 */
public final class NccManager {
    public static final NccManager instance = new NccManager();
    private static final CommandQueue.Queue<NccCommand<?>> queue = CommandQueue.Companion.getQueue(CommandQueue.QueueType.Ncc);

    private NccManager() {
    }

    public void sendCommand(NccCommand<?> cmd) {
        queue.add(cmd);
        SdkLogger.INSTANCE.errorSdk("Scam alert not initialized. Could not send command:" + cmd);
    }

    public void setEnabled(boolean enabled) {
        queue.setEnabled(enabled);
    }
}
