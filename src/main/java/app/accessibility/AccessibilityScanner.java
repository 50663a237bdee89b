package app.accessibility;

import android.accessibilityservice.AccessibilityService;

import accessibility.PackageHistory;
import app.accessibility4.EventContext;
import app.accessibility4.NodeHelper;
import app.accessibility5.AccessibilityEventSnapshot;
import app.accessibility5.NodeInfoWrapper;
import app.accessibility5.NodeStatistics;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;

/**
 * A base class for performing scans triggered by accessibility events.
 */
public abstract class AccessibilityScanner extends ScanBase {

    public AccessibilityScanner(AppContext context, EventType target) {
        super(context, target);
    }

    /**
     * Never returns null itself. When the session, window or package rules out a scan, it returns
     * an outcome with a null result.
     */
    @Override
    public ScanOutcome performScan(EventContext session, AccessibilityService service, AccessibilityEventSnapshot activeEvent) {
        // Scan only plain apps that are not throttled
        if (!session.isPlainApp() || session.isThrottled()) {
            return new ScanOutcome(null);
        }

        // Primary node of the event
        NodeInfoWrapper window = activeEvent.getPrimaryNode();
        if (window == null) {
            return new ScanOutcome(null);
        }

        CharSequence winPkgName = window.getPackageName();
        // A window without a package name falls back to the package last recorded by
        // PackageHistory. If that is null too, no scan happens.
        String packageName = winPkgName == null ?
                PackageHistory.getInstance().getCurrentPackage() : winPkgName.toString();
        if (packageName == null) {
            return new ScanOutcome(null);
        }

        ScanTarget result = createResult(service, session, activeEvent, packageName, window.getStats());
        // The session is throttled only after a non-null result, so a scan that finds nothing
        // leaves later events in the session free to scan.
        if (result != null) {
            session.markThrottled();
            NodeHelper.fillPreviousForeground(service, packageName, result);
        }

        return new ScanOutcome(result);
    }

    /**
     * @param packageName the installation package name that fired the event that resulted in a scan
     * @param stats       statistics on the node tree visited
     * @return the result of the scan
     */
    protected abstract ScanTarget createResult(AccessibilityService service, EventContext session, AccessibilityEventSnapshot activeEvent, String packageName, NodeStatistics stats);
}
