package payload;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaNotificationUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialMessageUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import org.json.JSONException;
import org.json.JSONObject;

import app.accessibility.result.MessageNodeResult;
import notification.StatusNotification;
import parser.ParseResult;
import reporting.ErrorReporter;
import sms.SmsInfo;

/**
 * Submits the phone number or contact a flagged link came from (an SMS sender, a messaging app's
 * notification or chat), with the cloud's id of the check.
 */
public class PhoneSubmitMessage extends SubmitMessage {

    private final String checkId;
    private final LambadaUrl url;
    private final String sender;
    private final JSONObject contact;
    private final boolean received;
    private final boolean appForeground;

    private PhoneSubmitMessage(String checkId, LambadaUrl url, String sender, JSONObject contact,
                               boolean received, boolean appForeground) {
        this.checkId = checkId;
        this.url = url;
        this.sender = sender;
        this.contact = contact;
        this.received = received;
        this.appForeground = appForeground;
    }

    public static PhoneSubmitMessage fromSms(AppContext context, String checkId, SmsInfo sms, LambadaUrl url,
                                             boolean received, boolean appForeground) {
        return new PhoneSubmitMessage(checkId, url, sms.getAddress(), null, received, appForeground);
    }

    /**
     * Null when the notification shows no sender.
     */
    public static PhoneSubmitMessage fromNotification(AppContext context, String checkId, StatusNotification notification,
                                                      ParseResult contact, LambadaNotificationUrl url, boolean appForeground) {
        if (notification.getTitle() == null) {
            return null;
        }
        return new PhoneSubmitMessage(checkId, url, notification.getTitle(), toJson(contact), true, appForeground);
    }

    public static PhoneSubmitMessage fromSocialMessage(AppContext context, String checkId, MessageNodeResult message,
                                                       ParseResult contact, LambadaSocialMessageUrl url, boolean appForeground) {
        return new PhoneSubmitMessage(checkId, url, contact.getText(), toJson(contact), message.getType() == 0, appForeground);
    }

    private static JSONObject toJson(ParseResult contact) {
        try {
            return contact != null ? contact.toJson() : null;
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
            return null;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", checkId);
            json.put("url", url.getUrl());
            json.put("sender", sender);
            json.put("contact", contact);
            json.put("received", received);
            json.put("fg", appForeground);
            json.put("d", clientTag);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return json;
    }
}
