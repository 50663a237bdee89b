/*
 * Extracts an error code from a cloud response's error JSON, preferring data.code when a data
 * object exists and falling back to -101.
 */
package app.settings;

import app.cloud2.CloudHelper;
import app.cloud2.CloudResponse;

import org.json.JSONObject;

public class ResponseParser extends CloudHelper {
    public static int parseResultCode(CloudResponse response) {
        JSONObject json = response.getErrorJson();
        int result = -101;
        if (json == null) {
            return -101;
        }
        int code = json.optInt("code");
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            if (code != 0) {
                return code;
            }
            return -101;
        }
        // A data object hides the top-level code: {"code":5,"data":{}} gives -101, while
        // {"code":5} gives 5.
        int dataCode = data.optInt("code");
        if (dataCode != 0) {
            result = dataCode;
        }
        return result;
    }
}
