/*
 * A cloud task that describes an app to scan by label, developer and language. Its key
 * "developer/label" is how GplayScanCache finds the cached results for the record. applyScanResult
 * copies the score and package name from a ScanResult2 after passing it to the inherited
 * applyResult. Equality compares key, result and validity, while hashCode uses only the key, which
 * stays consistent because equal records always share a key.
 */
package app.scan;

import java.util.Objects;

import app.appinfo.ScanInfo;
import app.tasks.CloudTask;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONException;

public class AppScanRecord extends CloudTask {

    private final String label;
    private final String developer;
    private final String key;
    private final String language;

    /**
     * Holds -1 until applyScanResult sets a score.
     */
    private double result = -1d;
    private String packageName;

    AppScanRecord(AppContext appContext, ScanInfo info) throws JSONException {
        super(info.getTaskName(), info.getTaskId(), info.getTtlSeconds());
        language = info.getLanguage();
        developer = info.getDeveloper();
        label = info.getLabel();
        // For example, developer "Acme" and label "Notes" give the key "Acme/Notes"; a null
        // developer gives "null/Notes" through string concatenation.
        key = developer + "/" + label;
    }

    public static AppScanRecord create(AppContext appContext, ScanInfo info) throws JSONException {
        return new AppScanRecord(appContext, info);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppScanRecord that = (AppScanRecord) o;
        return Objects.equals(key, that.key) &&
                result == that.result &&
                isValid() == that.isValid();
    }

    public String getLabel() {
        return label;
    }

    public String getDeveloper() {
        return developer;
    }

    /**
     * Hashing on the key alone keeps the hash stable when applyScanResult changes result.
     */
    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    public String getKey() {
        return key;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Applied both to cached results and to freshly fetched ones by GplayScanner.scan.
     */
    public void applyScanResult(ScanResult2 scanResult) {
        this.applyResult(scanResult);
        this.result = scanResult.getResult();
        this.packageName = scanResult.getPackageName();
    }
}
