/*
 * Singleton monitor that posts one LMB_GLOBAL_LAMBADA_INIT event, tagged with the process sub-name
 * and pid, each time notifyInit is called. Its onGranted starts nothing.
 */
package app.defaults;

import app.device.ProcessNameUtil;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.Collections;
import java.util.HashSet;

public class LambadaInitMonitor extends BaseMonitor {
    private static LambadaInitMonitor instance;

    protected LambadaInitMonitor() {
        super(new HashSet<>(Collections.singletonList(EventType.LMB_GLOBAL_LAMBADA_INIT)));
    }

    /**
     * reset and onRevoked both drop the singleton, so the next getInstance builds a fresh monitor;
     * callers already holding the old instance keep it.
     */
    public static void reset() {
        instance = null;
    }

    private void sendInitEvent() {

        Event2 event = new Event2(EventType.LMB_GLOBAL_LAMBADA_INIT, false);
        String processName = ProcessNameUtil.getProcessSubName(AppContext.requireInstance());
        event.put(EventField.STRING_PROCESS_NAME, processName);
        event.put(EventField.STRING_PROCESS_ID, ProcessNameUtil.getPidString());
        postEvent(event);
    }

    public static synchronized LambadaInitMonitor getInstance() {
        if (instance == null) {
            instance = new LambadaInitMonitor();
        }

        return instance;
    }

    public void notifyInit() {
        sendInitEvent();
    }

    @Override
    public void onGranted(AppContext appContext) {
    }

    @Override
    public void onRevoked(AppContext appContext) {
        instance = null;
    }
}
