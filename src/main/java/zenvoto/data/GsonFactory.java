/*
 * Kotlin zero-argument lambda returning a new Gson on each invoke; wrapped in a lazy, it yields
 * one shared instance.
 */
package zenvoto.data;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {

    public static final GsonFactory INSTANCE = new GsonFactory();

    GsonFactory() {
        // Zero is the lambda's arity.
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }

}
