/*
 * Contract supplying an Android View and whether it is visible.
 */
package app.media.player;

import android.view.View;

public interface ViewProvider {

    boolean isVisible();

    View getView();
}
