package app.common;

import android.content.Context;

import app.attrs.ScanEventListener;
import app.detection.ProtectionSettings;
import app.detection.ScanController;
import app.detection.ScanControllerImpl;
import app.detection.ScanListener;
import app.issues2.IssuesManager;

import com.lantavia.android.common.scanner.services.ScanBackgroundService;
import com.lantavia.scanner.ResultInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Where the dashboard's malware scan parts come from: the one scan controller of the process (its
 * scan results are the ones the cards follow), its settings store, and the hooks it calls.
 */
public final class ScanComponents {
    private static ScanController controller;
    private static Context controllerContext;

    private ScanComponents() {
    }

    /** The process's scan controller, made for the application context (again for a new application). */
    public static synchronized ScanController getController(Context context) {
        Context appContext = context.getApplicationContext();
        if (controller == null || controllerContext != appContext) {
            controllerContext = appContext;
            controller = new ScanControllerImpl(appContext);
        }
        return controller;
    }

    /** The dashboard header's scan source: the same controller. */
    public static ScanController createDataSource(Context context) {
        return getController(context);
    }

    public static ScanSettings getScanSettings(Context context) {
        return new ScanSettings(context);
    }

    public static ScanListener getScanListener() {
        return new ScanEventListener();
    }

    public static ProtectionSettings getProtectionSettings() {
        return PROTECTION_ISSUES;
    }

    /**
     * Real-time protection (issue 4) and update protection (issue 3) switched off are open issues
     * of the device, switched on they are solved. The scan service's own hooks are not called by
     * the controller.
     */
    private static final ProtectionSettings PROTECTION_ISSUES = new ProtectionSettings() {
        private void updateIssue(boolean on, int issueId) {
            IssuesManager issues = IssuesManager.getInstance();
            if (issues == null) {
                return;
            }
            if (on) {
                issues.removeIssue(issueId);
            } else {
                issues.addIssue(issueId);
            }
        }

        @Override
        public void setRealTimeProtection(boolean enabled) {
            updateIssue(enabled, 4);
        }

        @Override
        public void setUpdateProtection(boolean enabled) {
            updateIssue(enabled, 3);
        }

        @Override
        public void startProtection(Context context) {
        }

        @Override
        public void stopProtection(Context context) {
        }

        @Override
        public void showScanResult(Context context, ScanBackgroundService.ScanCompletionListener listener) {
            listener.onComplete();
        }

        @Override
        public void showProgress(Context context, int packageName, int progress) {
        }

        @Override
        public void scheduleScan(Context context, int tryDelayInDays) {
        }

        @Override
        public void handleScanCommand(Context context, JSONObject eventParams) {
        }

        @Override
        public void scanPackages(Context context, List<? extends ResultInfo> packages) {
        }

        @Override
        public void removeScanPackages(List<? extends ResultInfo> packages) {
        }
    };
}
