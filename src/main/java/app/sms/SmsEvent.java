package app.sms;

import org.json.JSONArray;
import org.json.JSONException;

import com.lantavia.lambada.shared.sms.logic.ScanSettings;

import app.device.AppStateManager;
import app.device.LinkExtractor;
import app.device.MinHashSigner;
import checksum.JsonArrayCrc;
import reporting.ErrorReporter;
import sms.SmsMessage;

/**
 * What the behaviour monitor records of a short message: its direction and source, its links,
 * the shape of its text and sender (lengths, word count, minhash) and the carrier; not the text.
 */
public class SmsEvent {

    private final SmsMessage sms;
    private final JSONArray bodyMinhash;

    SmsEvent(SmsMessage sms) {
        this.sms = sms;
        String body = sms.getBody() != null ? sms.getBody() : "";
        this.bodyMinhash = new JSONArray();
        for (int value : MinHashSigner.computeSignature(body)) {
            bodyMinhash.put(value);
        }
    }

    /** 1 received, 2 sent. */
    public int getType() {
        return sms.getDirection();
    }

    /** 0 from the SMS broadcast, 2 from the SMS app's notification. */
    public int getSource() {
        return sms.getSubType();
    }

    public JSONArray getUrls() {
        return new JSONArray(sms.getUrls());
    }

    public int getBodyLength() {
        return sms.getBody() != null ? sms.getBody().length() : 0;
    }

    public int getBodyWordCount() {
        return LinkExtractor.countWords(sms.getBody());
    }

    public JSONArray getBodyMinhash() {
        return bodyMinhash;
    }

    public long getBodyMinhashCrc() {
        try {
            return JsonArrayCrc.compute(bodyMinhash);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
            return 0;
        }
    }

    public int getAddressLength() {
        return sms.getAddress() != null ? sms.getAddress().length() : 0;
    }

    public boolean hasAddressAlpha() {
        String address = sms.getAddress();
        if (address == null) {
            return false;
        }
        for (int i = 0; i < address.length(); i++) {
            if (Character.isLetter(address.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public String getAddressCountryCode() {
        return sms.getAddress() != null ? ScanSettings.getCountryCode(sms.getAddress()) : null;
    }

    public String getCarrierName() {
        return AppStateManager.getInstance().getNetworkOperatorName();
    }

    public String getCarrierId() {
        return AppStateManager.getInstance().getNetworkOperator();
    }

    public String getPackageName() {
        return sms.getOrigin();
    }
}
