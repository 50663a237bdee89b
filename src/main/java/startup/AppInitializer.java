package startup;

import android.content.Context;

import com.lantavia.lambada.shared.context.AppContext;

import app.device.AppStateManager;
import app.dispatch2.PrefsStore;

/**
 * Sets up the lambada shared components in this process. Every entry point (application,
 * service, receiver, worker) calls init before it uses them; calls after the first do nothing.
 */
public final class AppInitializer {

    private AppInitializer() {}

    public static synchronized void init(Context context) {
        AppContext.init(context);
        AppStateManager.init(AppContext.requireInstance());
        PrefsStore.Companion.getInstance().initialize(context);
    }
}
