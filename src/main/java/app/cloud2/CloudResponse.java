package app.cloud2;

import android.util.Log;

import com.bd.android.shared.BDUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bd.android.shared.eventbus.Events;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the raw body. Every getter parses it again, logging and returning null when it does not
 * parse.
 */
public class CloudResponse {
    private String TAG = "cloudcomm";

    private int statusCode;
    private String body;

    public CloudResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;

        //general error check
        JSONObject error = getErrorJson();
        // Every response carrying error code 32004 posts one InvalidCredentialsEvent, from the
        // constructor. The reason is "" rather than null when data exists without one.
        if (error != null && error.optInt("code") == 32004) {
            JSONObject errorData = error.optJSONObject("data");
            String customMessage = null;
            if (errorData != null) {
                customMessage = errorData.optString("reason");
            }
            Events.InvalidCredentials invalidCredsEvent = new Events.InvalidCredentials(customMessage);
            EventBus.getDefault().post(invalidCredsEvent);
            BDUtils.logError("EVENTBUS", "BDCloudCommResponse posted an Invalid Credentials event");
        }
    }

    /**
     * Retrieves the error code of this response.
     *
     * @return the error code of -101 if error code is not found
     */
    public int getErrorCode() {
        // data.code overrides the outer code when present, and a result of 0 becomes -101.
        // Examples: {"code":5,"data":{"code":7}} gives 7, {"code":5,"data":{}} gives 5, and
        // {"code":5,"data":{"code":0}} gives -101.
        JSONObject error = getErrorJson();

        if (error == null) {
            return -101;
        }

        int result = error.optInt("code");
        JSONObject data = error.optJSONObject("data");
        if (data == null) {
            return result != 0 ? result : -101;
        }

        if (data.has("code")) {
            result = data.optInt("code");
        }

        return result != 0 ? result : -101;
    }

    public String getErrorMessage() {
        JSONObject error = getErrorJson();

        if (error == null) {
            return "error_response_null";
        }

        String result = error.optString("message");
        JSONObject data = error.optJSONObject("data");
        if (data == null) {
            return result.isEmpty() ? "data+msg_response_null" : result;
        }

        // Once data exists, only data.message is used: {"message":"m","data":{}} yields
        // "msg_response_null", not "m".
        result = data.optString("message");
        return result.isEmpty() ? "msg_response_null" : result;
    }

    /**
     * Retrieves the error of this response.
     *
     * @return A JSON object containing information about the error or null if no
     *         error occurred.
     */
    public JSONObject getErrorJson() {
        if (body == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
            if (jsonObject != null && jsonObject.has("error")) {
                return jsonObject.getJSONObject("error");
            }
            return null;
        } catch (JSONException e) {
            // Reached when "error" holds a string rather than an object, which is then parsed as
            // JSON. When the body itself is not a JSON object, jsonObject is still null and null
            // is returned.
            if (jsonObject != null) {
                try {
                    jsonObject = new JSONObject(jsonObject.getString("error"));
                    return jsonObject;
                } catch (JSONException ignored) {
                    BDUtils.logError(TAG, "JSONException:" + Log.getStackTraceString(ignored));
                }
            }
            BDUtils.logError(TAG, "JSONException for json: " + body + " error: " + e.toString());
        }

        return null;
    }

    /**
     * Retrieves the response body of this response as a JSON array.
     *
     * @return A JSONArray corresponding to the response body, or null if it is
     *         not a JSON array
     */
    public JSONArray getJsonArray() {
        if (body == null) {
            return null;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(body);
        } catch (JSONException e) {
            BDUtils.logError(TAG, "JSONException : " + Log.getStackTraceString(e));
        }

        return array;
    }

    /**
     * Retrieves the response body of this response as a JSON object.
     *
     * @return The response body of this response as a JSON object.
     */
    public JSONObject getJsonObject() {
        if (body == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            BDUtils.logError(TAG, "JSONException : " + Log.getStackTraceString(e));
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Gets an array from the result object of a JSONRPC request.
     *
     * @return A JSONArray corresponding to a response in JSON format.
     */
    public JSONArray getResultArray() {
        if (body == null) {
            return null;
        }

        JSONArray array = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            // optJSONArray returns null when result is missing or is not an array.
            array = jsonObject.optJSONArray("result");
        } catch (JSONException e) {
            BDUtils.logError(TAG, "JSONException : " + Log.getStackTraceString(e));
        }

        return array;
    }

    /**
     * Gets an object which is the result of a JSONRPC request.
     *
     * @return  A JSONObject corresponding to the JSONRPC's response - result part.
     */
    public JSONObject getResultObject() {
        if (body == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // Null when result is missing or is not an object, as well as on a parse failure.
            jsonObject = new JSONObject(body).optJSONObject("result");
        } catch (JSONException e) {
            BDUtils.logError(TAG, "JSONException for json: " + body + " error: " + e.toString());
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Retrieves the HTTP response code associated with the current response.
     *
     * @return The HTTP response code associated with the current response.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Gets the response as an string.
     *
     * @return The response as an string.
     */
    public String getBody() {
        return body;
    }
}
