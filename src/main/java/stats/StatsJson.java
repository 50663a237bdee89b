package stats;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.BaseRequest;
import reporting.ErrorReporter;

/**
 * The statistics a control-stage request carries: the device and SDK, and what subclasses add.
 */
public class StatsJson extends BaseRequest {

    public StatsJson() {
        super(() -> "ZenlaVexSDK: 2.1.54");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("d", clientTag);
            json.put("v", sdkVersion);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return json;
    }

    @Override
    public byte[] getBody() {
        return toJson().toString().getBytes(StandardCharsets.UTF_8);
    }
}
