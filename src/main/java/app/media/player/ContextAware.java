/*
 * Contract for components attached to and detached from an Android Context.
 */
package app.media.player;

import android.content.Context;

public interface ContextAware {

    void attach(Context context);

    void detach(Context context);

}
