/*
 * Serializes a URL found in a notification into JSON by adding app-specific fields to the base
 * object from super.toJson(). toJson works out the origin package, whether that package is a
 * messaging app and whether the URL text is a phone number. buildContact then picks the contact
 * shape, and addMinhash may attach a message signature. WhatsApp gets special handling in both: a
 * cached contact entry when one exists, and a minhash when the setting is on. A JSONException is
 * reported, and the partly filled object is still returned.
 */
package app.alerts.json;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.sms.logic.ScanSettings;
import com.lantavia.zenlavex.alerts.data.urls.LambadaNotificationUrl;

import checksum.JsonArrayCrc;
import zenlavex.config.ZenlaVexSettings;
import app.contact.ContactCache;
import app.device.AppStateManager;
import app.device.LinkExtractor;
import app.device.MinHashSigner;
import reporting.ErrorReporter;
import notification.StatusNotification;
import parser.ParseResult;
import payload.UrlPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationUrlPayload extends UrlPayload
{
    private final LambadaNotificationUrl notificationUrl;

    public NotificationUrlPayload(final AppContext appContext, final LambadaNotificationUrl notificationUrl,
                                  boolean inPrivateMode)
    {
        // The base class gets the number of link keys on the source notification as its link
        // count, and that notification's UUID.
        super(appContext, notificationUrl, notificationUrl.notification.getLinkKeys().size(),
                notificationUrl.notification.getUuid(), inPrivateMode);
        this.notificationUrl = notificationUrl;
    }

    private JSONObject buildContact(final String appPackage, final boolean isMessagingApp,
                                    final boolean isPhoneNum) throws JSONException
    {
        if ("com.whatsapp".equals(appPackage)) {
            return buildWhatsAppContact(isPhoneNum);
        }

        if (isMessagingApp) {
            return buildNumberInfo(isPhoneNum);
        }

        // Returning null drops the "contact" key, because org.json removes a key that is put with
        // a null value. So an app that is neither WhatsApp nor a messaging app sends no contact.
        return null;
    }

    private JSONObject buildNumberInfo(boolean isPhoneNum) throws JSONException
    {
        final JSONObject nrInfo = new JSONObject();
        nrInfo.put("is_nr", isPhoneNum);
        // The country code is looked up only for phone numbers. For any other text the null value
        // leaves "cc" out of the object.
        nrInfo.put("cc", isPhoneNum ? ScanSettings.getCountryCode(notificationUrl.text) : null);
        return nrInfo;
    }

    private JSONObject buildWhatsAppContact(boolean isPhoneNum) throws JSONException
    {
        // Prefer a cached contact entry; otherwise fall back to the plain number info.
        final ParseResult entry = ContactCache.getInstance()
                .getEntry(notificationUrl.text);
        if (entry != null) {
            return entry.toJson();
        }

        return buildNumberInfo(isPhoneNum);
    }

    private void addMinhash(final JSONObject payload, final String appPackage,
                            final StatusNotification notification) throws JSONException
    {
        if (!"com.whatsapp".equals(appPackage)) {
            return;
        }

        if (!ZenlaVexSettings.getInstance(AppContext.requireInstance()).isUrlMsgMinhashEnabled()) {
            return;
        }

        final String body = notification.getDeepLink();
        if (body == null) {
            return;
        }

        long crc;
        JSONArray minhash;

        try {
            minhash = new JSONArray(MinHashSigner.computeSignature(body));
            // The CRC is computed over the same parsed array that is later put into the payload.
            crc = JsonArrayCrc.compute(minhash);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
            return;
        }

        if (minhash.length() == 0) {
            return;
        }

        payload.put("msg_minhash", minhash);
        payload.put("msg_minhash_crc", crc);
    }

    @Override
    public JSONObject toJson()
    {
        final JSONObject object = super.toJson();
        final String appPackage = notificationUrl.getOrigin();
        final boolean isMessagingApp = AppStateManager.getInstance()
                .isMessagingApp(appPackage);
        final boolean isPhoneNum = LinkExtractor.isPhoneNumber(notificationUrl.text);

        try {
            // The puts run in order, so a JSONException here keeps the keys already added and
            // skips the rest, including the minhash.
            object.put("contact", buildContact(appPackage, isMessagingApp, isPhoneNum));
            object.put("def_sms", notificationUrl.flagged);
            object.put("fields", notificationUrl.getIndex());
            addMinhash(object, appPackage, notificationUrl.notification);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
        return object;
    }
}
