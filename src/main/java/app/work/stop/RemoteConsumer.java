/*
 * Single-method action taking a value and a WorkManager callback; it may throw any Throwable.
 */
package app.work.stop;

import android.annotation.SuppressLint;

import androidx.work.multiprocess.IWorkManagerImplCallback;

@SuppressLint({"LambdaLast"})
public interface RemoteConsumer<T> {
    void execute(T t, IWorkManagerImplCallback callback) throws Throwable;
}
