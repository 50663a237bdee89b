package com.bd.android.shared.velroro;

import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.eventbus.Events;
import com.bd.android.shared.logging.FileLogging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the HTTP code and raw body; every getter parses the body again on each call.
 */
@SuppressWarnings("unused")
public class BdCloudCommResponse {

	private int mHttpResultCode;
	private String mJsonResponse;
    private static final String tag = "cloudcomm";

    private final static String JSONException = "JSONException: ";


	private final static String JKEY_CODE = "code";
	private final static String JKEY_DATA = "data";
	private final static String JKEY_MESSAGE = "message";
	private final static String JKEY_REASON = "reason";
	/**
	 * Error code that makes the constructor post an InvalidCredentials event.
	 */
	public final static int WRONG_CREDENTIALS_CODE = 32004;

	/** Constructor; logs server errors and posts an event on wrong credentials */
    public BdCloudCommResponse(int requestCode, int httpResultCode, String jsonResponse)
	{
		mHttpResultCode = httpResultCode;
		mJsonResponse = jsonResponse;
		
		// Any body with an "error" key is written to the file log, whatever the HTTP code.
		JSONObject errorResponse = getErrorResponse();
		if (errorResponse != null){
            FileLogging.logToFile("server error for (" + requestCode + ") with response code=" + httpResultCode +" and response: " + jsonResponse);

			int errorCode = errorResponse.optInt(JKEY_CODE);
            if (errorCode == WRONG_CREDENTIALS_CODE){
				JSONObject errorData = errorResponse.optJSONObject(JKEY_DATA);
				// Reason is null when "data" is missing or not an object, and empty when "reason"
				// is absent.
				String reason = (errorData == null) ? null : errorData.optString(JKEY_REASON);
				EventBus.getDefault().post(new Events.InvalidCredentials(reason));
				BDUtils.logDebugError("EVENTBUS", "BDCloudCommResponse posted an Invalid Credentials event");
			}
		}
	}

    /** Constructor */
    public BdCloudCommResponse(int httpResultCode, String jsonResponse){
        // Request code 0 only shows up in the server error log line.
        this(0, httpResultCode, jsonResponse);
    }

	/* Returns the HTTP response code (e.g., 200 for Success) */
	public int getHttpResponseCode() {
		return mHttpResultCode;
	}

	/* The following methods only parse the response, depending on the expected response pattern */
	
	/* Returns a JsonObject of the response (from JSON rpc) */
	public JSONObject getJsonRpcResponse()
	{
		if (mJsonResponse == null)
			return null;
		
		try {
			return new JSONObject(mJsonResponse);
		} catch (JSONException e) {
			BDUtils.logDebugError(tag, JSONException + Log.getStackTraceString(e));
			return null;
		}
		
	}

	/* Returns the "error" JsonObject of the JSON rpc response */
	public JSONObject getErrorResponse()
	{
		if (mJsonResponse == null)
			return null;

		JSONObject temp = null;
		try {
			temp = new JSONObject(mJsonResponse);

			if (!temp.has("error"))
				return null;

			return temp.getJSONObject("error");
		} catch (JSONException e) {
			// When "error" is a string, it is wrapped as {"error": "<text>"} so callers still get
			// an object, whose code then reads as 0. A body that is not JSON leaves temp null and
			// returns null.
			try {
				if(temp != null){
					return new JSONObject().put("error", temp.getString("error"));
				}
			} catch (JSONException e1) {
				BDUtils.logDebugError(tag, JSONException + Log.getStackTraceString(e1));
			}

			BDUtils.logDebugError(tag, "JSONException for json: " + mJsonResponse + " error: " + e);
		}

		return null;
	}

	/* Returns a JsonObject from the result of the JSON rpc response */
	public JSONObject getResultResponse()
	{
		if (mJsonResponse == null)
			return null;
		
		try {
			JSONObject temp = new JSONObject(mJsonResponse);
			// Null when "result" is absent or is not an object; array results need
			// getResultListResponse.
			return temp.optJSONObject("result");
		} catch (JSONException e) {
			BDUtils.logDebugError(tag, "JSONException for json: " + mJsonResponse + " error: " + e);
			return null;
		}
	}
	
	/* Returns the error message of erroneous JSON rpc responses */
	public String getErrorMessageFromJsonRPC(){
		JSONObject errorResponse = getErrorResponse();
		if (errorResponse == null)
			return "error_response_null";
		
		String errorMessage = errorResponse.optString(JKEY_MESSAGE);

		JSONObject errorData = errorResponse.optJSONObject(JKEY_DATA);
		if (errorData == null)
			return errorMessage.isEmpty() ? "data+msg_response_null" : errorMessage;
		
		// Once a "data" object exists, its message wins and the top-level message is ignored, even
		// when this one is empty.
		errorMessage = errorData.optString(JKEY_MESSAGE);
		
		return errorMessage.isEmpty() ? "msg_response_null" : errorMessage;
	}

	/* Returns the error code of erroneous JSON rpc responses */
	public int getErrorCodeFromJsonRPC(){
		JSONObject errorResponse = getErrorResponse();
		// -101 stands for no error object, or a code that is missing or 0.
		if (errorResponse == null)
			return -101;

		int code = errorResponse.optInt(JKEY_CODE);

		JSONObject errorData = errorResponse.optJSONObject(JKEY_DATA);
		if (errorData == null) {
			return (code == 0) ? -101 : code;
		}

		// The data code replaces the top-level one only when present.
		if (errorData.has(JKEY_CODE)) {
			code = errorData.optInt(JKEY_CODE);
		}

		return (code == 0) ? -101 : code;
	}
	
	/* Returns the result response of JSON RPC as a JSONArray */
	public JSONArray getResultListResponse() {
		if (mJsonResponse == null)
			return null;

		try {
			JSONObject temp = new JSONObject(mJsonResponse);
			return temp.optJSONArray("result");
		} catch (JSONException e) {
            BDUtils.logDebugError(tag, JSONException + Log.getStackTraceString(e));
			return null;
		}
	}

	/* Returns the JSON Array response */
	public JSONArray getJSONArrayResponse() {
		if (mJsonResponse == null)
			return null;

		try {
			return new JSONArray(mJsonResponse);
		} catch (JSONException e) {
            BDUtils.logDebugError(tag, JSONException + Log.getStackTraceString(e));
			return null;
		}
	}

	/* Returns the raw response text */
	public String getPlainTextResponse() {
		return mJsonResponse;
	}

}
