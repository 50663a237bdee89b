/*
 * Turns pushed bundles into CommandParams and reports command completion, task status and task
 * summary to cloud endpoints, each with a PDI looked up for the target app. reportTaskStatus
 * checks a StatusStore so that it does not resend a status that is already recorded, and it
 * records a status only after a successful response. The int-returning methods share codes: -1 for
 * bad arguments, -3 when no PDI exists, -4 on a JSON error and 200 when the request was handled or
 * queued.
 */
package app.commands;

import android.content.Context;
import android.os.Bundle;

import callback.PushRegisterListener;

import com.bd.android.connect.login.PdiUtils;
import com.bd.android.connect.push.FcmManager;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandsManager {

  private static final String TAG = "b";

  private FcmManager pushManager;
  private StatusStore statusStore;
  private BdCloudComm cloudComm;

  public CommandsManager(Context context) {
    FcmManager.initialize(context);
    pushManager = FcmManager.getInstance();
    statusStore = StatusStore.getInstance(context);
    cloudComm = new BdCloudComm();

  }

  /**
   * Reads the "app_fields" string, logs the parsed object even when it is invalid, and returns
   * null for a null bundle or an invalid command, so callers get either a complete CommandParams
   * or null.
   */
  public static CommandParams parseBundle(Bundle bundle){
    if(bundle == null ) return null;
    CommandParams params = new CommandParams(bundle.getString("app_fields"));
    BDUtils.logDebugDebug(TAG, "CommandsManager parseBundle command: "+params.toString());
    if (!params.isInvalid()){
      return params;
    }
    return null;
  }

  public BdCloudCommResponse sendCommandComplete(String targetAppID, String commandId, JSONObject commandResult){

    BdCloudCommResponse commResponse = null;
    // Null is returned early only when both ids are null.
    if( targetAppID == null && commandId == null){
      return null;
    }

    try {
      JSONObject eventParams = new JSONObject();
      eventParams.put("command_id",commandId);
      eventParams.put("command_status",commandResult);

      // Without a PDI for the target app no request is sent and null is returned.
      JSONObject pdi = PdiUtils.getPdi(targetAppID);
      if( pdi == null){
        return null;
      }

      // This request is synchronous; a JSONException is swallowed and leaves commResponse null, so
      // null can mean missing ids, no PDI or a JSON failure.
      commResponse = cloudComm.request(
          "connect/commands", "complete", eventParams,
          pdi);

    }catch (JSONException jx){}



    return commResponse;
  }

  /**
   * Completes a command parsed by parseBundle, taking the target app id and command id from it;
   * null params give null.
   */
  public BdCloudCommResponse completeParsedCommand(CommandParams cParams, JSONObject commandRes){
    if( cParams == null)
      return null;
    return sendCommandComplete(cParams.getTargetAppId(),cParams.getCommandId(),commandRes);

  }

  /**
   * onResponse receives task report responses; onToken receives the push registration outcome, or
   * null when Google registration gave no token or device id.
   */
  public interface ResultCallback {
    void onResponse(BdCloudCommResponse res);

    void onToken(String token);
  }

  /**
   * Always returns 200 at once; the outcome arrives later through the callback.
   */
  public int registerForPush(final String senderID, final String apiKey, final ResultCallback callback ) {

    pushManager.registerGoogle(senderID, new PushRegisterListener() {
      @Override
      public void onPushGoogleRegister(String token, String deviceID) {

        if( token != null && deviceID != null){

          // Passing this, the anonymous listener, makes the push registration outcome arrive in
          // onPushNimbusRegister below, which forwards the status as the token.
          pushManager.registerPush(token, deviceID,
              apiKey,
              "event", null,  this);
        } else {
          if( callback != null)
            callback.onToken(null);
          }
      }

      @Override
      public void onPushNimbusRegister(String status) {

        if( callback != null)
          callback.onToken(status);
      }
    }, null);

    return 200;
  }


  /**
   * Empty or null taskId, status or targetAppId gives -1 before any JSON or network work.
   */
  public int reportTaskStatus(final String taskId, final String status,final String targetAppId, final ResultCallback resultCallback ){
    if( taskId == null || taskId.isEmpty() || targetAppId == null || targetAppId.isEmpty() ||
        status == null || status.isEmpty())
    {
      return -1;
    }

    BdCloudCommResponse bdCloudCommResponse;
    try {
      final JSONObject eventParams = new JSONObject();
      eventParams.put("task_name",taskId);
      eventParams.put("status",status);

      JSONObject pdi = PdiUtils.getPdi(targetAppId);

      if( pdi == null){
        return -3;
      }
      //check if this status was previously set if yes, return success
      String oldStatus = statusStore.getStatus(taskId);
      if (status.equals(oldStatus)){
        // A repeated status gets a made-up 200 response with body "{}", which is delivered
        // synchronously to the callback, and nothing is sent.
        bdCloudCommResponse = new BdCloudCommResponse(200,"{}");
        if( resultCallback != null)
          resultCallback.onResponse(bdCloudCommResponse);

        return 200;
      }
      // The request runs asynchronously, so the 200 returned below means only that the request was
      // queued.
      cloudComm.requestAsync(
          "connect/tasks_mgmt", "report_status",
          eventParams, pdi, new BdCloudComm.ResponseCallback() {
            @Override
            public void onResponseCallback(BdCloudCommResponse bdCloudCommResponse) {

            // The status is stored only on a 200 response with a result; for example, reporting
            // "done" twice sends once, and the second call short-circuits, but a failed first
            // report leaves nothing stored, so the next call sends again.
            if(bdCloudCommResponse.getHttpResponseCode() == 200 && bdCloudCommResponse.getResultResponse() != null){
                statusStore.setStatus(taskId,status);
            }

              if( resultCallback != null)
                resultCallback.onResponse(bdCloudCommResponse);

            }
          });

      return 200;

    }catch (JSONException jx){
      return -4;
    }

  }

  /**
   * Unlike reportTaskStatus, summaries are not deduplicated and the summary itself is not checked.
   */
  public int reportTaskSummary(final String taskId,  JSONObject summary, final String targetAppId, final ResultCallback resultCallback) {
    if( taskId == null || taskId.isEmpty() || targetAppId == null || targetAppId.isEmpty()){
      return -1;
    }

    try {
      final JSONObject eventParams = new JSONObject();
      eventParams.put("task_name",taskId);
      eventParams.put("summary",summary);

      JSONObject pdi = PdiUtils.getPdi(targetAppId);

      if( pdi == null){
        return -3;
      }

      cloudComm.requestAsync(
          "connect/tasks_mgmt", "report_summary",
          eventParams, pdi, new BdCloudComm.ResponseCallback() {
            @Override
            public void onResponseCallback(BdCloudCommResponse bdCloudCommResponse) {
              if( resultCallback != null){
                resultCallback.onResponse(bdCloudCommResponse);
              }
            }
          });

    }catch (JSONException jx){
      return -4;
    }
    // Returned as soon as the request is queued; the server's answer comes only through the
    // callback.
    return 200;

  }
}
