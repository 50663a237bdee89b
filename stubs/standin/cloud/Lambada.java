package standin.cloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The behaviour-detection (Lambada) side of the cloud stand-in (CloudStandIn), answering what the
 * app posts to "lambada" from the apps it was told about (markAnomalous):
 * - the control stage ("s" 2): turns on live behaviour (BX) reports of app installs and updates,
 *   besides the accessibility behaviours reported by default;
 * - a BX event ("s" 1 with "bx"): for an app marked anomalous, an alert with its verdict and kind
 *   of behaviour ("alerts": pkn, code, type, ts); none for any other app;
 * - stored events ("s" 1): taken, nothing to answer;
 * - an app prescan ("s" 4): the marked verdict of the app ("code"), 0 (clean) for any other, with
 *   a day's ttl.
 */
final class Lambada {

    /** package -> {verdict code (1 malware, other PUA), behaviour type} */
    private final Map<String, int[]> anomalous = new ConcurrentHashMap<>();

    void markAnomalous(String packageName, int code, int type) {
        anomalous.put(packageName, new int[]{code, type});
    }

    /** The call's name for the record: control, bx, events or prescan. */
    static String kind(JSONObject request) {
        switch (request.optInt("s")) {
            case 2:
                return "control";
            case 4:
                return "prescan";
            default:
                return request.optBoolean("bx") ? "bx" : "events";
        }
    }

    JSONObject answer(JSONObject request) throws JSONException {
        switch (kind(request)) {
            case "control":
                return new JSONObject()
                        .put("bxScanEnabled", true)
                        .put("bxEvents", new JSONArray()
                                .put("LMB_GLOBAL_APP_INSTALL")
                                .put("LMB_GLOBAL_APP_UPDATE")
                                .put("LMB_ACC_WEBVIEW_LAUNCHED")
                                .put("LMB_ACC_LOGIN")
                                .put("LMB_ACC_OVERLAY"));
            case "bx":
                return bxAlerts(request.optJSONArray("e"));
            case "prescan":
                int[] verdict = anomalous.get(request.getJSONObject("a").optString("p"));
                return new JSONObject().put("code", verdict != null ? verdict[0] : 0).put("ttl", 86400);
            default:
                return new JSONObject();
        }
    }

    private JSONObject bxAlerts(JSONArray events) throws JSONException {
        JSONArray alerts = new JSONArray();
        for (int i = 0; events != null && i < events.length(); i++) {
            String packageName = events.getJSONObject(i).optString("pkn");
            int[] verdict = anomalous.get(packageName);
            if (verdict != null) {
                alerts.put(new JSONObject()
                        .put("pkn", packageName)
                        .put("code", verdict[0])
                        .put("type", verdict[1])
                        .put("ts", System.currentTimeMillis()));
            }
        }
        return new JSONObject().put("alerts", alerts);
    }
}
