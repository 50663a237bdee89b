/*
 * Task queued by EventCollector.sendEvent on EventsExecutor. A pool thread invokes it with the
 * repository; it copies the caller's map, or starts a new one when it is null, adds
 * bd_product_version and calls EventsRepository.sendEvent. Name, collector and map are fixed when
 * the task is queued.
 */
package karma.events;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SendEventTask extends Lambda  implements Function1 {
    SendEventTask(final String eventName, final EventCollector collector,
                  final Map args) {
        super(1);
        this.eventName = eventName;
        this.collector = collector;
        this.map = args;
    }

    final EventCollector collector;
    final String eventName;
    final Map map;

    public final void sendEvent(final EventsRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "$this$ioThread");
        repository.sendEvent(eventName, EventCollector.withDefaultFields(collector,map));
    }

    @Override
    public Object invoke(Object o) {
        this.sendEvent((EventsRepository) o);
        return Unit.INSTANCE;
    }
}
