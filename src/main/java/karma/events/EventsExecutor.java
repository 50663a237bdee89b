package karma.events;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Encapsulates access to the thread pool used internally by the SDK.
 */
public final class EventsExecutor {
    /**
     * Created on first use.
     */
    static private volatile ExecutorService executor;

    @Nullable
    private static volatile Function0<Unit> afterTask;

    /**
     * Get a thread pool from which threads are reused as they become available.
     */
    private static ExecutorService getExecutor() {
        ExecutorService executor2 = executor;
        if (executor2 == null) {
            // The lock is the EventsExecutor class object; the field is checked again
            // inside so only one pool is created.
            synchronized (EventsExecutor.class) {
                executor2 = executor;
                if (executor2 == null) {
                    // A cached pool has no thread limit, so queued tasks may run concurrently and
                    // in any order. A store and a flush submitted together are not ordered.
                    executor2 = Executors.newCachedThreadPool();
                    executor = executor2;
                }
            }
            Intrinsics.checkNotNullExpressionValue(executor2, "synchronized(EventsRepo:\u2026UTOR = it\n        }\n    }");
        }

        return executor2;
    }

    /**
     * Get the block to execute after the actual block has been executed.
     */
    @Nullable
    public static Function0<Unit> getAfterTask() {
        // Returns null when no follow-up block is set.
        return afterTask;
    }

    /**
     * Execute a function block that receives the given receiver as parameter on the shared thread pool.
     */
    public static <T> T runAsync(T $this$ioThread, Function1<? super T, Unit> block) {
        // Returns the receiver right away; the block runs later on a pool thread.
        Intrinsics.checkNotNullParameter(block, "block");
        getExecutor().execute(() -> {
            runBlock($this$ioThread,block);
        });
        return $this$ioThread;
    }

    private static <T> void runBlock(T $this$ioThread, Function1<? super T, Unit> block) {
        Intrinsics.checkNotNullParameter(block, "$block");
        Thread.currentThread().isInterrupted();

        block.invoke($this$ioThread);

        // Runs after every block on the same thread, but is skipped when the block throws.
        Function0<Unit> run = EventsExecutor.getAfterTask();
        if (run != null) {
            run.invoke();
        }
    }
}
