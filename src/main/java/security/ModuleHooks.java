/*
 * Defines a pluggable module: attaching to a Context, capability and state queries, lifecycle
 * calls, its service and receiver classes, and factories that build Callable work from an id, a
 * TextFormatter and an ActionStore.
 */
package security;

import android.content.Context;

import java.util.concurrent.Callable;

import app.cards3.TextFormatter;
import dashboard.ActionStore;

public interface ModuleHooks {
    void attach(Context context);

    void detach();

    boolean isSupported();

    boolean isRequired();

    boolean isActive();

    boolean isEnabled();

    void start();

    void stop();

    void reset();

    void refresh();

    Class<?> getServiceClass();

    Class<?> getReceiverClass();

    Callable<?> createTask(String cid, TextFormatter ds,
                           ActionStore rp);

    Callable<?> createJob(String cid, TextFormatter ds,
                          ActionStore rp);

}
