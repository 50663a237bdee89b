/*
 * Abstract cancel and enqueue API whose instance comes from the object that i0_2.s returns for a
 * context. Subclasses supply the cancel and enqueue methods. enqueue wraps a single work item in a
 * one-element list and passes it to enqueueWork.
 */
package app.work.stop;

import android.content.Context;

import work.g_2;
import work.h_2;
import work.i_2;
import work.t_2;
import work.w_2;

import e5.i0_2;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ok.c_2;

public abstract class RemoteWorkManager {
    public abstract c_2<Void> cancelAll();

    public abstract c_2<Void> cancelUniqueWork(String uniqueWorkName);

    public abstract c_2<Void> cancelWorkById(UUID id, androidx.work.b_2 info);

    public abstract c_2<Void> cancelWorkByTag(String tag, i_2 info);

    public abstract c_2<Void> enqueueUniquePeriodicWork(String uniqueWorkName, g_2 existingPeriodicWorkPolicy, w_2 periodicWork);

    public abstract c_2<Void> enqueueWork(String uniqueWorkName, h_2 existingWorkPolicy, List<t_2> work);

    protected RemoteWorkManager() {
    }

    /**
     * Throws IllegalStateException rather than returning null when v yields no instance.
     */
    public static RemoteWorkManager getInstance(Context context) {
        i0_2 workManager = i0_2.s(context);
        RemoteWorkManager remoteWorkManager = workManager.v();
        if (remoteWorkManager == null) {
            throw new IllegalStateException("Unable to initialize RemoteWorkManager");
        }
        return remoteWorkManager;
    }

    /**
     * Collections.singletonList is immutable, so an enqueueWork that tried to modify the list
     * would throw UnsupportedOperationException.
     */
    public final c_2<Void> enqueue(String uniqueWorkName, h_2 existingWorkPolicy, t_2 work) {
        return enqueueWork(uniqueWorkName, existingWorkPolicy, Collections.singletonList(work));
    }
}
