/*
 * Serializes a URL found in an SMS by merging every top-level field of the message's own JSON into
 * the base payload. Any JSONException is reported, and the object built so far is returned.
 */
package app.alerts.json;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSmsUrl;

import java.util.Iterator;

import reporting.ErrorReporter;
import payload.UrlPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmsUrlPayload extends UrlPayload
{
    private final LambadaSmsUrl smsUrl;

    public SmsUrlPayload(final AppContext appContext, final LambadaSmsUrl smsUrl, boolean forwarding)
    {
        // Unlike the other URL payloads here, this one also passes the SMS subscription ID up to
        // the base class.
        super(appContext, smsUrl, smsUrl.getSms().getLinkCount(), smsUrl.getSms().getUuid(), forwarding,
                smsUrl.getSms().getSubscriptionId());
        this.smsUrl = smsUrl;
    }

    @Override
    public JSONObject toJson()
    {
        final JSONObject object = super.toJson();

        // Copy every field of the SMS JSON into the payload.
        try {
            final JSONObject smsJson = smsUrl.sms.toJson();
            final Iterator<String> keys = smsJson.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // A key already set by super.toJson() is overwritten by the SMS value of the same
                // name.
                object.put(key, smsJson.get(key));
            }
        }
        catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return object;
    }
}
