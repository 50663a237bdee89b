/*
 * Declares the protection operations. They cover starting and stopping protection, switching
 * real-time and update protection, and showing scan progress and results. They also cover
 * scheduling a scan with a delay in days, handling a scan command from JSON event parameters, and
 * adding or removing packages to scan. ScanControllerImpl forwards its real-time and smart scan
 * switches to setRealTimeProtection and setUpdateProtection.
 */
package app.detection;

import android.content.Context;

import com.lantavia.android.common.scanner.services.ScanBackgroundService;

import java.util.List;

import org.json.JSONObject;

import com.lantavia.scanner.ResultInfo;

public interface ProtectionSettings {
    void startProtection(Context context);

    void stopProtection(Context context);

    void setRealTimeProtection(boolean enabled);

    void showScanResult(Context mContext, ScanBackgroundService.ScanCompletionListener listener);

    void showProgress(Context context, int packageName, int progress);

    void scheduleScan(Context context, int tryDelayInDays);

    void handleScanCommand(Context context, JSONObject eventParams);

    void setUpdateProtection(boolean enabled);

    void scanPackages(Context mContext, List<? extends ResultInfo> pkgsNames);

    void removeScanPackages(List<? extends ResultInfo> pkgsNames);
}
