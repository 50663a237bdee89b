/*
 * Kotlin one-argument function object that accepts an Integer and discards it. invoke casts its
 * argument to Integer and returns Unit, and INSTANCE is a single shared object.
 */
package app.referral;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class NoOpIntegerConsumer extends Lambda implements Function1 {
    public static final NoOpIntegerConsumer INSTANCE = new NoOpIntegerConsumer();

    NoOpIntegerConsumer() {
        super(1);
    }

    public final void accept(Integer value) {
        // the value is ignored
    }

    @Override
    public Object invoke(Object p1) {
        accept(((Integer) p1));
        return Unit.INSTANCE;
    }
}
