/*
 * Holds the outcome of one batched cloud query and splits the raw reply into one byte array per
 * request. The constructor unpacks a length-prefixed little-endian payload into a slot array sized
 * to the request count. validateResponses then turns a success into -109 if any slot stayed empty,
 * so a partial reply never reports 200. parseMessage and parseJson read one unpacked entry as a
 * typed header followed by JSON.
 */
package app.ralvorio;

import android.util.Log;

import com.bd.android.shared.BDUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudResponse {
    /**
     * 200 for a fully unpacked reply, an HTTP error code passed through, or a negative local code;
     * validateResponses may lower it to -109.
     */
    public int statusCode;
    public String message;
    /**
     * One slot per request, in reply order; a slot stays null where the payload had no entry for
     * it.
     */
    public byte[][] responses;
    public int requestSize; // size of the message sent to the server
    public int responseSize; // size of the response received from the server in bytes

    private static final String TAG = CloudQuery.class.getSimpleName();

    public CloudResponse(int statusCode, byte[] response, int requests, String message, int requestSize, int responseSize) {
        this.statusCode = statusCode;
        this.message = message;
        this.requestSize = requestSize;
        this.responseSize = responseSize;
        // Unpacking must run before validateResponses, which reads the slots filled here.
        responses = unpackResponses(response, requests); // will be at least the amount of expected requests
        validateResponses();
    }

    public CloudResponse(int statusCode, int requests, String message) {
        this(statusCode, null, requests, message, 0, 0);
    }

    private byte[][] unpackResponses(byte[] response, int requests) {
        byte[][] responses = new byte[requests][];
        if (response == null || response.length == 0) {
            BDUtils.logDebugDebug(TAG, "empty response");
            return responses; //at least there would be as many responses as queries
        }
        ByteBuffer bb = ByteBuffer.wrap(response);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        if (bb.remaining() < 4) {
            BDUtils.logDebugDebug(TAG, "response too short");
            return responses;
        }
        // The first int is the total length including its own 4 bytes. For two entries of 3 and 5
        // bytes it is 4+(4+3)+(4+5)=20, and readLen steps 4, 11, 20 before the loop ends.
        int responseLen = bb.getInt();
        int index = 0;
        // the leading 4 bytes hold the total length
        for (int readLen = 4; readLen < responseLen; ) { //todo: check if full
            if (bb.remaining() < 4) {
                BDUtils.logDebugDebug(TAG, "response truncated at " + index);
                break;
            }
            int len = bb.getInt();
            BDUtils.logDebugDebug(TAG, "readLength = " + len);
            if (len < 0 || len > bb.remaining()) {
                BDUtils.logDebugDebug(TAG, "invalid length " + len + " at " + index);
                break;
            }
            byte[] tmp = new byte[len];
            bb.get(tmp, 0, len);
            // The entry's bytes are consumed before this check; a surplus entry ends unpacking but
            // keeps the ones already stored.
            if(index >= requests){
                BDUtils.logDebugDebug(TAG, "Depasire " + index);
                break; // we have received more results than we expected
            }
            responses[index] = tmp;
            index++;
            readLen += len + 4;
        }

        BDUtils.logDebugDebug(TAG, "done unpacking");
        return responses;
    }

    private void validateResponses() {
        // Failure codes already carry their own message, so slots are checked only for non-error
        // codes.
        if(this.statusCode < 0 || this.statusCode >= 400){
            return;
        }
        if (responses == null) {
            BDUtils.logDebugDebug(TAG, "null response ?? should never happen");
            statusCode = -109;
            return;
        }

        for(int i = 0; i < responses.length; i++){
            // A single missing or empty entry fails the whole batch, and CloudQuery then treats
            // the result as non-200 and retries.
            if (responses[i] == null || responses[i].length == 0) {
                BDUtils.logDebugDebug(TAG, "cloud returned null for request " + i + " of " + responses.length);
                statusCode = -109;
                return;
            }
        }
    }

    public static JSONObject parseMessage(byte[] msg) {
        // At least the 4-byte message type and the 4-byte JSON length must be present before
        // anything can be read.
        if (msg.length < 8) {
            BDUtils.logDebugError(TAG, "can't extract anything from this buffer");
            return null;
        }

        ByteBuffer bb = java.nio.ByteBuffer.wrap(msg);
        bb.order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // The type is only logged; callers get the JSON alone, and any bytes after the JSON are
        // ignored.
        int messageType = bb.getInt();
        BDUtils.logDebugInfo(TAG, "messageType:" + messageType);
        int jsonLen = bb.getInt();
        BDUtils.logDebugInfo(TAG, "jsonLen:" + jsonLen + ", remaining=" + bb.remaining());
        if (jsonLen < 0 || bb.remaining() < jsonLen) {
            BDUtils.logDebugError(TAG, "too few remaining bytes in buffer for extracting anything useful");
            return null;
        }

        byte[] json = new byte[jsonLen];
        bb.get(json);
        return parseJson(json);
    }

    public static JSONObject parseJson(byte[] jsonBuffer) {
        try {
            // Decodes with the platform default charset, which is UTF-8 on Android; a zero-length
            // body fails JSON parsing and returns null.
            String jsonStr = new String(jsonBuffer);
            BDUtils.logDebugInfo(TAG, "got JSONResponse:" + jsonStr);
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

}
