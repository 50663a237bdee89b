package app.module;

import android.view.View;

/**
 * Provides a view.
 */
public interface ViewProvider
{
    /**
     * Retrieves the view.
     *
     * @return a view
     */
    View getView();

    /**
     * Whether the provider is active; the meaning is left to implementers.
     */
    boolean isActive();
}
