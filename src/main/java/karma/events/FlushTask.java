/*
 * Task that EventCollector.flush hands to EventsExecutor.runAsync; a pool thread invokes it with
 * the repository, and it runs syncEvents there, off the caller's thread.
 */
package karma.events;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FlushTask extends Lambda implements Function1 {
    @NotNull
    public static final FlushTask INSTANCE;

    private FlushTask() {
        super(1);
    }

    public final void flushRepository(final EventsRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "$this$ioThread");
        repository.syncEvents();
    }

    @Override
    public Object invoke(Object o) {
        this.flushRepository((EventsRepository) o);
        return Unit.INSTANCE;
    }

    static {
        // One shared instance serves every flush, since the task holds no state.
        FlushTask instance = new FlushTask();
        INSTANCE = instance;
    }
}
