/*
 * Runs an AccessibilityGuard while accessibility access is granted. Through the Sensor base,
 * onGranted starts a new guard and registers it with the shared AccessibilityMonitor, and
 * onRevoked unregisters and stops it.
 */
package app.sensor;

import accessibility.AccessibilityMonitor;
import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;
import pelmevo.AccessibilityGuard;

public class AccessibilitySensor extends Sensor {
    private final AccessibilityMonitor monitor;
    private AccessibilityGuard service = null;
    private static AccessibilitySensor instance;

    private AccessibilitySensor(boolean granted) {
        super(granted, new String[]{
                "ACCESSIBILITY"
        });
        this.monitor = AccessibilityMonitor.getInstance();
    }

    public static synchronized AccessibilitySensor getInstance(boolean granted) {
        if (instance == null) {
            instance = new AccessibilitySensor(granted);
        }
        return instance;
    }

    /**
     * If a guard is still present, it reports the error and tears that guard down first, so only
     * one guard is ever registered. The new guard is started before it is registered, so the
     * monitor only delivers events to a running guard.
     */
    private void register(AppContext context) {
        if (service != null) {
            ErrorReporter.getInstance().report(new Exception("Tried to register accessibility service twice in a row"));
            unregister();
        }
        service = new AccessibilityGuard(context);
        service.start();
        monitor.registerListener(service);
    }

    /**
     * Requires a current guard. It unregisters before stopping, so no event reaches a guard that
     * is already stopped.
     */
    private void unregister() {
        monitor.unregisterListener(service);
        service.stop();
        service = null;
    }

    @Override
    public synchronized void onGranted(AppContext context) {
        register(context);
    }

    @Override
    public void onRevoked(AppContext context) {
        unregister();
    }
}
