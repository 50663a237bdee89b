/*
 * Captures Set<Integer> as a Gson type for the issue-id cache.
 */
package app.issues2;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public final class IssueIdSetToken extends TypeToken<Set<Integer>> {
    IssueIdSetToken() {
    }
}
