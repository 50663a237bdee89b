/*
 * Chains a function onto a ListenableFuture. When the source completes, a listener runs on the
 * given executor: it reads the value, applies the function, and completes a new SettableFuture
 * with either the result or the failure's cause.
 */
package app.work.stop;

import java.util.concurrent.Executor;

import androidx.arch.core.util.Function;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class FutureTransforms {
    /**
     * Maps any byte array to null, so transform can turn a byte[] future into a Void one.
     */
    public static final Function<byte[], Void> NULL_BYTES_FUNCTION = new Function<byte[], Void>() {
        @Override
        public Void apply(byte[] input) {
            return null;
        }
    };

    public static <I, O> ListenableFuture<O> transform(ListenableFuture<I> future, Function<I, O> function, Executor executor) {
        final SettableFuture<O> outputFuture = SettableFuture.create();
        future.addListener(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    I obj = future.get();
                    O apply = function.apply(obj);
                    outputFuture.set(apply);
                } catch (Throwable e) {
                    Throwable realException = e.getCause();
                    if (realException == null) {
                        realException = e;
                    }
                    outputFuture.setException(realException);
                }
            }
        }, executor);
        return outputFuture;
    }
}
