package payload;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.BaseRequest;
import reporting.ErrorReporter;

/**
 * Body of the scam-alert URL check: the link, where it was found (source type and origin
 * package), the message it came in (its id and link count), whether the alert was already shown,
 * and the device and SDK. Subclasses add what their source knows.
 */
public abstract class UrlPayload extends BaseRequest {

    private final LambadaUrl url;
    private final int linkCount;
    private final UUID messageId;
    private final boolean notified;
    private final Integer subscriptionId;

    protected UrlPayload(AppContext context, LambadaUrl url, int linkCount, UUID messageId, boolean notified) {
        this(context, url, linkCount, messageId, notified, null);
    }

    protected UrlPayload(AppContext context, LambadaUrl url, int linkCount, UUID messageId, boolean notified, Integer subscriptionId) {
        super(() -> "ZenlaVexSDK: 2.1.54");
        this.url = url;
        this.linkCount = linkCount;
        this.messageId = messageId;
        this.notified = notified;
        this.subscriptionId = subscriptionId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url.getUrl());
            json.put("source", url.getSourceType());
            json.put("origin", url.getOrigin());
            json.put("msg_id", messageId != null ? messageId.toString() : null);
            json.put("links", linkCount);
            json.put("notified", notified);
            json.put("sub_id", subscriptionId);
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
