package app.work.stop;

import java.util.concurrent.Executor;

import ok.c_2;

import w.a_2;

public final class FutureTransforms {
    /**
     * Discards its input, null included, and always yields null.
     */
    public static final a_2<byte[], Void> NULL_BYTES_FUNCTION = new a_2<byte[], Void>() {
        @Override // w.a_2
        public Void apply(byte[] input) {
            return null;
        }
    };

    public static <I, O> c_2<O> transform(c_2<I> future, a_2<I, O> function, Executor executor) {
        final p5.c_2<O> outputFuture = p5.c_2.t();
        future.a(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    I obj = future.get();
                    O apply = function.apply(obj);
                    outputFuture.p(apply);
                } catch (Throwable e) {
                    // A throwable from get or apply is reduced to its cause when it has one; a
                    // throwable without a cause is passed on unchanged.
                    Throwable realException = e.getCause();
                    if (realException == null) {
                        realException = e;
                    }
                    outputFuture.q(realException);
                }
            }
        }, executor);
        return outputFuture;
    }
}
