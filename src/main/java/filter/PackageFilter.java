package filter;

import app.accessibility.ScanBase;
import app.clean.ControlStage;
import app.device.AppStateManager;
import app.event.model.EventType;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    /**
     * The accessibility scans the behaviour monitor runs. The concrete scans (ScanBase kinds) are
     * not part of this program: none.
     */
    public static List<ScanBase> loadScans(AppContext context) {
        return new ArrayList<>();
    }

    /** Whether a package's accessibility events go to the behaviour scan: it runs, and the package is not the app's own. */
    public static boolean matches(AppContext context, String packageName) {
        return ControlStage.getInstance(context).isBxScanEnabled() && !AppStateManager.getInstance().isOwnPackage(packageName);
    }

    public static void reload(AppContext context) {
        ControlStage control = ControlStage.getInstance(context);
        bxScanEnabled = control.isBxScanEnabled();
        bxEvents = control.getBxEvents();
    }
}
