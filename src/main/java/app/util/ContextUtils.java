package app.util;

import android.content.Context;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The application's context for a manager that outlives the screen it was made from, so it
     * keeps no activity alive.
     */
    public static Context wrap(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
