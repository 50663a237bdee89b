package app.module;

import android.content.Context;

/**
 * Pairs the registration of a context with its later unregistration.
 */
public interface ContextAware
{
    /**
     * Registers a context.
     *
     * @param context the context
     */
    void register(Context context);

    /**
     * Unregisters a context.
     */
    void unregister(Context context);
}
