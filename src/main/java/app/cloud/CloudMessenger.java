/*
 * Sends JSON-RPC messages to a cloud service, either right away or by handing them to a task
 * scheduler for later delivery. enqueueCloudMessage packs method, service, app_id and payload into
 * one JSON string and schedules it as a one-off task keyed by description. cancelCloudMessage
 * drops the task with that same description. sendCloudMessage posts synchronously and reduces the
 * reply to one int: 200 on success, the HTTP status when it is not 200, or a negative code for
 * local failures.
 */
package app.cloud;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.scheduler.TaskScheduler;

public class CloudMessenger {
	final static String TAG = "b";

	public static void enqueueCloudMessage(Context context, String description, String service, String method, String app_id, JSONObject payload) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", method);
			json.put("service", service);
			json.put("app_id", app_id);
			json.put("payload", payload);

			TaskScheduler scheduler = TaskScheduler.getInstance(context);
			// The description is the key that cancelCloudMessage later uses to cancel this task.
			// The fourth argument is 15 minutes converted to seconds, which is 900.
			scheduler.scheduleOneOff(0, description, json.toString(), TimeUnit.MINUTES.toSeconds(15),true);
		} catch (JSONException e) {

		}
	}

	public static int sendCloudMessage(String service, String method, JSONObject payload, JSONObject authData) {
		CloudResponse response = new CloudCommWrapper().sendJsonRpc(service, method, payload, authData);
		if (response != null) {
			int statusCode = response.getStatusCode();
			if (statusCode == 200) {
				try {
					JSONObject jsonAnswer = response.getJsonObject();
					// A reply without "result", or a result without "status", both map to -108.
					if (jsonAnswer != null && jsonAnswer.has("result")) {
						JSONObject jsonResult = response.getResultObject();
						if (jsonResult != null && jsonResult.has("status")) {
							Object status = jsonResult.get("status");
							// Only the string "ok" or the Integer 0 counts as success, because &&
							// binds tighter than ||. Any other value, such as "OK" or 1, returns
							// -4401.
							if ((status instanceof String) && ((String)status).equals("ok") || (status instanceof Integer) && ((Integer)status) == 0) {
								BDUtils.logDebug(TAG, " return sendCloudMessage HTTP_OK");
								return 200;

							} else {
								BDUtils.logDebug(TAG, " return sendCloudMessage STATUS_NOT_OK");
								return -4401;
							}

						} else {
							BDUtils.logError(TAG, " return sendCloudMessage E_MALFORMED_SERVER_RESPONSE");
							return -108;
						}
					} else {
						BDUtils.logError(TAG, " return sendCloudMessage E_MALFORMED_SERVER_RESPONSE");
						return -108;
					}
				}catch (JSONException e){
					BDUtils.logError(TAG, " return sendCloudMessage E_UNKNOWN_COMMUNICATION_PROBLEM");
					return -101;
				}

			} else  {
				BDUtils.logError(TAG, " return sendCloudMessage ri.ErrorType = " + response.getStatusCode());
				// Non-200 HTTP codes are returned unchanged, so positive values are server
				// statuses and negative values are local outcomes.
				return statusCode;
			}
		}else {
			// A null response gets the same -101 as a JSON parse failure.
			return -101;
		}
	}

	public static void cancelCloudMessage(Context context, String description) {
		TaskScheduler scheduler = TaskScheduler.getInstance(context);
		scheduler.cancelOneOffTask(description);
	}
}
