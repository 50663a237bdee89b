/*
 * Lazily builds one process-wide holder for a WorkManager Configuration, a task executor and two
 * updater objects, and hands them out through getters. The first caller's Context decides the
 * configuration; later calls return the same instance whatever Context they pass. getCancelById
 * returns an IdCancelImpl acting as a ProgressUpdater, and getTagCanceller returns a TagCancelImpl
 * acting as a ForegroundUpdater.
 */
package app.work.stop;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ForegroundUpdater;
import androidx.work.ProgressUpdater;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

public final class RemoteWorkManagerSingleton {
    /**
     * getInstance reads this without the lock, so it is volatile for the double-checked locking to
     * publish the built instance.
     */
    private static volatile RemoteWorkManagerSingleton instance;
    private static final Object lock = new Object();
    private final Configuration configuration;
    private final TaskExecutor executor;
    private final ProgressUpdater cancelById;
    private final ForegroundUpdater tagCanceller;

    private RemoteWorkManagerSingleton(Context context) {
        WorkManagerImpl manager = WorkManagerImpl.getInstance();
        // An existing WorkManagerImpl instance supplies both configuration and executor. Otherwise the
        // application context supplies the configuration if it can; failing that, one is built
        // from the package name.
        if (manager != null) {
            this.configuration = manager.getConfiguration();
            this.executor = manager.getWorkTaskExecutor();
        } else {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Configuration.Provider) {
                this.configuration = ((Configuration.Provider) appContext).getWorkManagerConfiguration();
            } else {
                this.configuration = new Configuration.Builder().setDefaultProcessName(appContext.getPackageName()).build();
            }
            // Without a live WorkManagerImpl, the executor wraps the configuration's own task
            // executor.
            this.executor = new WorkManagerTaskExecutor(this.configuration.getTaskExecutor());
        }
        this.cancelById = new IdCancelImpl();
        this.tagCanceller = new TagCancelImpl();
    }

    /**
     * The second null test inside the lock stops two racing threads from both constructing an
     * instance.
     */
    public static RemoteWorkManagerSingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RemoteWorkManagerSingleton(context);
                }
            }
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    public ForegroundUpdater getTagCanceller() {
        return this.tagCanceller;
    }

    public ProgressUpdater getCancelById() {
        return this.cancelById;
    }

    public TaskExecutor getExecutor() {
        return this.executor;
    }
}
