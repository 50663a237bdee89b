/*
 * Gson type for the older issue cache: a map keyed by issue id.
 */
package app.issues2;

import app.issues.IssueRecord;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class IssueMapToken extends TypeToken<HashMap<Integer, IssueRecord>> {
    IssueMapToken() {
    }
}
