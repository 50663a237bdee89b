/*
 * Scans an AppScanRecord by reusing a cached ScanResult2 or, when none exists or it has expired,
 * fetching a fresh one from a remote service and caching it. The result is then applied to the
 * record, after which settings for the record are fetched and passed to GPlayMonitor. The request
 * payload combines the device id, this scanner's version, the Play Store version code, the
 * record's label, developer and language, and three hashes from HashProvider.
 */
package app.scan;

import app.appinfo.HashProvider;
import reporting.ErrorReporter;
import app.gplay.GPlayMonitor;
import app.gplay.PlayStoreInfo;
import app.evrovio.Logger;
import app.scanner.ScannerBase;
import app.settings.SettingsResult;
import app.settings.SettingsStore;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GplayScanner extends ScannerBase<AppScanRecord> {

    /**
     * Sent as "v" in every request payload.
     */
    private final String version = "1.0.0";

    private final Logger deviceIdentity = Logger.getInstance();
    private final String deviceId = deviceIdentity.getTag(this);

    private final SettingsStore settingsStore;
    private final HashProvider hashProvider;

    public GplayScanner(AppContext appContext) {
        super(appContext);
        settingsStore = SettingsStore.getInstance(appContext);
        hashProvider = HashProvider.getInstance(appContext);
    }

    /**
     * Returns null if any put throws, after reporting the exception, so fetchReport sends nothing.
     */
    private JSONObject buildRequestBody(AppScanRecord record) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("d", getDeviceIdentity().getId());
            payload.put("v", getVersion());
            payload.put("gpv", PlayStoreInfo.getInstance(getAppContext()).getVersionCode());
            payload.put("label", record.getLabel());
            payload.put("dev", record.getDeveloper());
            payload.put("language", record.getLanguage());
            payload.put("commonHash", hashProvider.getCommonHash());
            payload.put("developerHash", hashProvider.getDeveloperHash());
            payload.put("labelHash", hashProvider.getLabelHash());

            return payload;
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
            return null;
        }
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns null when the payload could not be built or the request gave no response.
     */
    private ScanResult2 fetchReport(AppScanRecord taskData) {
        JSONObject payload = buildRequestBody(taskData);

        if (payload == null) {
            return null;
        }

        JSONObject response = sendRequest(payload, "lambada_app_rep", "https://service.example", true);

        if (response == null) {
            return null;
        }

        return ScanResult2.fromJson(response);
    }

    public void scan(AppScanRecord taskData) {

        // The cache finds the entry through the record's "developer/label" key.
        ScanResult2 result = GplayScanCache.getInstance(getAppContext()).get(taskData);

        // An expired cached result is not used as a fallback: if the fetch fails, the method
        // returns and the record stays unchanged.
        if (result == null || result.isExpired()) {
            result = fetchReport(taskData);
            if (result == null) {
                return;
            }
            GplayScanCache.getInstance(getAppContext()).put(taskData, result);
        }
        // Reached with either a valid cached result or a freshly fetched and cached one.
        taskData.applyScanResult(result);

        // Settings are fetched only after the scan result is applied to the record.
        SettingsResult settingsResult = settingsStore.fetch(taskData);

        if(settingsResult != null){
            GPlayMonitor.handleSettings(settingsResult);
        }
    }
}
