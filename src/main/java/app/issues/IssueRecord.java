package app.issues;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One issue as the issues service takes it: its id, whether the user can fix it, its severity and
 * its parameters.
 */
public final class IssueRecord {
    @SerializedName("issue_id")
    private final int issueId;
    private final int fixable;
    private final int severity;
    private final JSONArray params;

    public IssueRecord(int issueId, int fixable, int severity, JSONArray params) {
        this.issueId = issueId;
        this.fixable = fixable;
        this.severity = severity;
        this.params = params;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("issue_id", issueId)
                .put("fixable", fixable)
                .put("severity", severity)
                .put("params", params);
    }
}
