package payload;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.dispatch.BaseRequest;

/**
 * A submit to the scam-alert cloud: what it asked to see of a checked link (the "sndt"/"sndnr"
 * reply), posted as JSON.
 */
public abstract class SubmitMessage extends BaseRequest {

    protected SubmitMessage() {
        super(() -> "ZenlaVexSDK: 2.1.54");
    }

    public abstract JSONObject toJson();

    @Override
    public byte[] getBody() {
        return toJson().toString().getBytes(StandardCharsets.UTF_8);
    }
}
