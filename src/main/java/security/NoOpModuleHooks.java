/*
 * Implements ModuleHooks with no behaviour. The queries report not supported, not required and not
 * active, and the lifecycle calls do nothing. The class getters and both Callable factories return
 * null, so callers using this implementation must cope with null results.
 */
package security;

import android.content.Context;

import java.util.concurrent.Callable;

import app.cards3.TextFormatter;
import dashboard.ActionStore;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpModuleHooks implements ModuleHooks {
    @Override
    public void attach(Context context) {
        // The Kotlin null check still runs, so a null context throws even though nothing else
        // happens.
        Intrinsics.checkNotNullParameter(context, "context");/* empty */
    }

    @Override
    public void detach() {
     /* empty */
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Unlike isSupported, isRequired and isActive, this reports true.
        return true;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public Class<?> getServiceClass() {
        // No service class exists here, so callers receive null.
        return null;
    }

    @Override
    public Class<?> getReceiverClass() {
        return null;
    }

    @Override
    public Callable<?> createTask(String cid, TextFormatter ds,
                                  ActionStore rp) {
        // All three arguments are checked before the null result is returned, so a null cid, ds or
        // rp throws rather than yielding null.
        Intrinsics.checkNotNullParameter(cid, "cid");
        Intrinsics.checkNotNullParameter(ds, "ds");
        Intrinsics.checkNotNullParameter(rp, "rp");
        return null;
    }

    @Override
    public Callable<?> createJob(String cid, TextFormatter ds,
                                 ActionStore rp) {
        Intrinsics.checkNotNullParameter(cid, "cid");
        Intrinsics.checkNotNullParameter(ds, "ds");
        Intrinsics.checkNotNullParameter(rp, "rp");
        return null;
    }

}
