package app.work.stop;

import android.annotation.SuppressLint;

import androidx.work.multiprocess.c_2;

@SuppressLint({"LambdaLast"})
public interface RemoteConsumer<T> {
    // Implementations may throw any Throwable, so callers must catch broadly.
    void execute(T t, c_2 callback) throws Throwable;
}
