package app.issues;

import com.bd.android.connect.login.ConnectLoginHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.cloud2.CloudCommWrapper;

/**
 * The issues service of the cloud ("connect/issues_mgmt"): adds, removes or replaces the issues of
 * this device, with the app's login data as connect source. The callback gets the cloud's answer.
 */
public final class IssuesClient {
    private static final String SERVICE = "connect/issues_mgmt";

    private final String appId;
    private final CloudCommWrapper cloud = new CloudCommWrapper();

    public IssuesClient(String appId) {
        this.appId = appId;
    }

    public void addIssues(List<IssueRecord> issues, CloudCommWrapper.ResponseCallback callback) {
        send("add", records(issues), callback);
    }

    public void removeIssues(List<Integer> issueIds, CloudCommWrapper.ResponseCallback callback) {
        send("remove", new JSONArray(issueIds), callback);
    }

    public void setIssues(List<IssueRecord> issues, CloudCommWrapper.ResponseCallback callback) {
        send("set", records(issues), callback);
    }

    private static JSONArray records(List<IssueRecord> issues) {
        JSONArray array = new JSONArray();
        for (IssueRecord issue : issues) {
            try {
                array.put(issue.toJson());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    private void send(String method, JSONArray issues, CloudCommWrapper.ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("issues", issues);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cloud.sendAsync(SERVICE, method, params, ConnectLoginHelper.getLoginData(appId), callback);
    }
}
