package app.work.stop;

import android.content.Context;

import androidx.work.a_2;

import work.j_2;
import work.x_2;

import e5.i0_2;

import q5.c_2;

public final class RemoteWorkManagerSingleton {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile RemoteWorkManagerSingleton instance;
    private static final Object lock = new Object();
    private final a_2 configuration;
    private final q5.b_2 executor;
    private final x_2 cancelById;
    private final j_2 tagCanceller;

    private RemoteWorkManagerSingleton(Context context) {
        i0_2 manager = i0_2.r();
        // An existing i0_2 instance supplies both configuration and executor. Otherwise the
        // application context supplies the configuration if it can; failing that, one is built
        // from the package name.
        if (manager != null) {
            this.configuration = manager.q();
            this.executor = manager.A();
        } else {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof a_2.c_2) {
                this.configuration = ((a_2.c_2) appContext).a();
            } else {
                this.configuration = new a_2.a_3().p(appContext.getPackageName()).a();
            }
            this.executor = new c_2(this.configuration.m());
        }
        this.cancelById = new IdCancelImpl();
        this.tagCanceller = new TagCancelImpl();
    }

    public static RemoteWorkManagerSingleton getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RemoteWorkManagerSingleton(context);
                }
            }
        }
        return instance;
    }

    public a_2 getConfiguration() {
        return this.configuration;
    }

    public j_2 getTagCanceller() {
        return this.tagCanceller;
    }

    public x_2 getCancelById() {
        return this.cancelById;
    }

    public q5.b_2 getExecutor() {
        return this.executor;
    }
}
