package payload;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import org.json.JSONException;
import org.json.JSONObject;

import reporting.ErrorReporter;
import sms.SmsInfo;

/**
 * Submits an SMS whose link the cloud flagged: the cloud's id of the check, the sender and text,
 * and where it was seen.
 */
public class SmsSubmitMessage extends SubmitMessage {

    private final String checkId;
    private final SmsInfo sms;
    private final LambadaUrl url;
    private final boolean appInstalled;
    private final boolean monitorEnabled;
    private final boolean appForeground;

    public SmsSubmitMessage(AppContext context, String checkId, SmsInfo sms, LambadaUrl url,
                            boolean appInstalled, boolean monitorEnabled, boolean appForeground) {
        this.checkId = checkId;
        this.sms = sms;
        this.url = url;
        this.appInstalled = appInstalled;
        this.monitorEnabled = monitorEnabled;
        this.appForeground = appForeground;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", checkId);
            json.put("url", url.getUrl());
            json.put("sender", sms.getAddress());
            json.put("body", sms.getBody());
            json.put("installed", appInstalled);
            json.put("monitor", monitorEnabled);
            json.put("fg", appForeground);
            json.put("d", clientTag);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return json;
    }
}
