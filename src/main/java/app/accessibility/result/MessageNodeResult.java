package app.accessibility.result;

import android.view.accessibility.AccessibilityNodeInfo;

import org.json.JSONArray;
import org.json.JSONException;

import app.device.MinHashSigner;
import checksum.JsonArrayCrc;
import parser.ParseResult;
import reporting.ErrorReporter;

/**
 * A WhatsApp message: with the contact its conversation shows (set once the conversation's header
 * is read) and, when the control stage asks for it, the minhash of its text.
 */
public class MessageNodeResult extends NodeResult {

    private final JSONArray minhash;
    private volatile ParseResult parseResult;

    public MessageNodeResult(AccessibilityNodeInfo node, boolean minhashEnabled) {
        super(node);
        if (minhashEnabled && getText() != null) {
            minhash = new JSONArray();
            for (int value : MinHashSigner.computeSignature(getText())) {
                minhash.put(value);
            }
        } else {
            minhash = null;
        }
    }

    public ParseResult getParseResult() {
        return parseResult;
    }

    public void setParseResult(ParseResult parseResult) {
        this.parseResult = parseResult;
    }

    /** The contact of the message's conversation. */
    public ParseResult getContact() {
        return parseResult;
    }

    public JSONArray getMinhash() {
        return minhash;
    }

    public long getMinhashCrc() {
        if (minhash == null) {
            return 0;
        }
        try {
            return JsonArrayCrc.compute(minhash);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
            return 0;
        }
    }
}
