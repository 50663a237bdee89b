/*
 * Declares the LMB_DSTATE_BATTERY event type to BaseMonitor through a lazily created singleton.
 * onGranted and onRevoked are empty, so this class starts no listener of its own.
 */
package app.defaults;

import java.util.Arrays;
import java.util.HashSet;

import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;

public class BatteryStateSensor extends BaseMonitor {

    private static BatteryStateSensor instance;

    private BatteryStateSensor() {
        super(new HashSet<>(Arrays.asList(
                EventType.LMB_DSTATE_BATTERY
        )));
    }

    public static synchronized BatteryStateSensor getInstance() {
        if (instance == null) {
            instance = new BatteryStateSensor();
        }
        return instance;
    }

    @Override
    public synchronized void onGranted(AppContext appContext) {}

    @Override
    public void onRevoked(AppContext appContext) {}
}
