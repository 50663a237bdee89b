/*
 * Holds a web id string paired with a boolean add flag in an android.util.Pair, built only through
 * the static factory of and read back through package-private accessors.
 */
package app.applock;

import android.util.Pair;

public class IdFlagPair extends Pair<String, Boolean> {
    private IdFlagPair(final String webId, final boolean isAdd) {
        super(webId, isAdd);
    }

    public static IdFlagPair of(final String webId, final boolean isAdd) {
        return new IdFlagPair(webId, isAdd);
    }

    boolean isAdd() {
        return second;
    }

    String getWebId() {
        return first;
    }
}
