package sms;

import android.util.Patterns;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.KnownPackageChecker;
import app.device.LinkExtractor;

/**
 * One short message as the scam-alert sensors see it: received from the SMS broadcast (sub type
 * 0) or read from the SMS app's notification (sub type 2). Box type and direction follow the SMS
 * provider's numbering: 1 inbox (received), 2 sent. Its links are extracted once, at construction.
 */
public class SmsMessage implements ReceivedSmsInfo {

    private final String address;
    private final String body;
    private final long timestamp;
    private final int boxType;
    private final int subType;
    private final int simSlot;
    private final int subscriptionId;
    private final String origin;
    private final UUID uuid;
    private final Set<String> links;

    public SmsMessage(String address, String body, long timestamp, int boxType, int subType,
                      int simSlot, int subscriptionId, String origin) {
        this.address = address;
        this.body = body;
        this.timestamp = timestamp;
        this.boxType = boxType;
        this.subType = subType;
        this.simSlot = simSlot;
        this.subscriptionId = subscriptionId;
        this.origin = origin;
        this.uuid = UUID.randomUUID();
        this.links = body == null ? new HashSet<>()
                : LinkExtractor.extractDomains(Patterns.WEB_URL, Patterns.IP_ADDRESS, KnownPackageChecker.getInstance(), body);
    }

    @Override
    public String getAddress() {
        return address;
    }

    public String getSender() {
        return address;
    }

    @Override
    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getBoxType() {
        return boxType;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * 1 received, 2 sent (the box type).
     */
    public int getDirection() {
        return boxType;
    }

    @Override
    public boolean isReceived() {
        return boxType == 1;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * The package the message came through (the SMS app).
     */
    public String getOrigin() {
        return origin;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Set<String> getLinks() {
        return new HashSet<>(links);
    }

    public Set<String> getUrls() {
        return getLinks();
    }

    public int getLinkCount() {
        return links.size();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sender", address);
        json.put("sms_type", isReceived() ? "SMS_RECEIVED" : "SMS_SENT");
        json.put("sub_type", subType);
        json.put("sim_slot", simSlot);
        json.put("time", timestamp);
        return json;
    }
}
