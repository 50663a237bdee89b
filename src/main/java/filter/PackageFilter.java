package filter;

import app.clean.ControlStage;
import app.event.model.EventType;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.Collections;
import java.util.Set;

/**
 * The behaviour-scan filter: whether the behaviour scan runs and which event types it reports,
 * re-read from the control stage when the cloud changes them.
 */
public final class PackageFilter {
    private static volatile boolean bxScanEnabled;
    private static volatile Set<EventType> bxEvents = Collections.emptySet();

    private PackageFilter() {
    }

    public static void reload(AppContext context) {
        ControlStage control = ControlStage.getInstance(context);
        bxScanEnabled = control.isBxScanEnabled();
        bxEvents = control.getBxEvents();
    }
}
