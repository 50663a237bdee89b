/*
 * Contract for turning a trigger id into an Intent and dispatching it, either directly or through
 * dispatchAction.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

public interface TrackerStrategy {
    void dispatchIntent(Context context, Intent intent);

    void dispatchAction(Context context, int triggerId);

    Intent createIntent(Context context, int triggerId);
}
