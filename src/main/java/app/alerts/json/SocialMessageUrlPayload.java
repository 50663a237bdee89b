/*
 * Serializes a URL found in a social-app message. When the message is a MessageNodeResult, it adds
 * the contact and the message minhash to the base payload. The link count and UUID come from that
 * message. toJson does the type check once, and both helpers cast without checking, so they must
 * be called only inside that check. A JSONException is reported, and the object built so far is
 * returned.
 */
package app.alerts.json;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialMessageUrl;

import app.accessibility.result.MessageNodeResult;
import app.accessibility.result.NodeResult;
import parser.ParseResult;

import reporting.ErrorReporter;
import payload.UrlPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocialMessageUrlPayload extends UrlPayload
{
    private final NodeResult socialMessage;

    public SocialMessageUrlPayload(final AppContext appContext, final LambadaSocialMessageUrl
                                        socialMessageUrl, boolean forwarding)
    {
        super(appContext, socialMessageUrl, socialMessageUrl.getMessage().getLinks().size(),
                socialMessageUrl.getMessage().getUuid(), forwarding);
        this.socialMessage = socialMessageUrl.getMessage();
    }

    private void addContact(final JSONObject payload) throws JSONException
    {
        final ParseResult contact = ((MessageNodeResult) socialMessage).getContact();
        if (contact == null) {
            return;
        }

        payload.put("contact", contact.toJson());
    }

    private void addMinhash(final JSONObject payload) throws JSONException
    {
        final MessageNodeResult msgNodeRes = (MessageNodeResult) socialMessage;

        // The minhash and its CRC are read already computed from the message result. A null or
        // empty array adds neither key, so msg_minhash_crc never appears without msg_minhash.
        final JSONArray minhash = msgNodeRes.getMinhash();
        if (minhash == null) {
            return;
        }
        if (minhash.length() == 0) {
            return;
        }

        payload.put("msg_minhash", minhash);
        payload.put("msg_minhash_crc", msgNodeRes.getMinhashCrc());
    }

    @Override
    public JSONObject toJson()
    {
        final JSONObject object = super.toJson();

        try {
            if (socialMessage instanceof MessageNodeResult) {
                addContact(object);
                addMinhash(object);
            }
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return object;
    }
}
