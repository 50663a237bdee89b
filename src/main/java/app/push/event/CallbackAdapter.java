/*
 * Bridges the push manager's unregister callback to a PushEventSender.ResultCallback, passing the
 * device token string through notifyCallback, which ignores a null callback.
 */
package app.push.event;

import app.push.callback.UnregisterListener;

public final class CallbackAdapter implements UnregisterListener {
    private final PushEventSender.ResultCallback cb;

    public CallbackAdapter(PushEventSender.ResultCallback cb) {
        this.cb = cb;
    }

    @Override
    public final void onUnregister(String deviceToken) {
        PushEventSender.notifyCallback(cb, deviceToken);
    }
}
