/*
 * An immutable scan result that holds a score and a package name, while the sticky flag and
 * timeout in seconds are kept by Timeout. fromJson uses defaults for missing keys, and toJson
 * writes result, silent and ttl_sec but not "pkg". A result reloaded from GplayScanCache therefore
 * has an empty package name.
 */
package app.scan;

import java.util.Objects;

import reporting.ErrorReporter;
import app.timer.Timeout;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResult2 extends Timeout {

    private final double result;
    private final String packageName;

    private ScanResult2(double result, String packageName, boolean silent, int ttl) {
        super(silent, ttl);
        this.result = result;
        this.packageName = packageName;
    }


    /**
     * Defaults: result -1, package "", silent false, ttl 1800 seconds; result is read with optInt,
     * so the double field holds a whole number.
     */
    public static ScanResult2 fromJson(JSONObject json) {
        Objects.requireNonNull(json);

        int result = json.optInt("result", -1);
        String packageName = json.optString("pkg", "");
        boolean silent = json.optBoolean("silent", false);
        int ttl = json.optInt("ttl_sec", 1800);
        return new ScanResult2(result, packageName, silent, ttl);
    }

    public String getPackageName() {
        return packageName;
    }

    public double getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Always returns an empty string.
        return "";
    }

    public JSONObject toJson(){
        JSONObject result = new JSONObject();
        try{
            result.put("result", this.result);
            // Written under "silent" so that fromJson reads the sticky flag back into the same
            // constructor argument.
            result.put("silent", this.isSticky());
            result.put("ttl_sec", this.getTimeoutSeconds());
            return result;
        } catch (JSONException e) {
           ErrorReporter.getInstance().report(e);
           return result;
        }
    }
}
