/*
 * Function object that builds a KarmaConfig from a Context; the KarmaConfig companion passes
 * INSTANCE to LazyHolder, which calls invoke to create the instance. The descriptor names the
 * one-argument Context constructor.
 */
package karma.events;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

// Constructor reference used by the lazy companion holder of KarmaConfig.
final class KarmaConfigConstructor extends FunctionReferenceImpl implements Function1<Context, KarmaConfig> {
    public static final KarmaConfigConstructor INSTANCE = new KarmaConfigConstructor();

    KarmaConfigConstructor() {
        super(1, KarmaConfig.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public final KarmaConfig invoke(Context context) {
        Intrinsics.checkNotNullParameter(context, "p0");
        return new KarmaConfig(context, null);
    }
}
