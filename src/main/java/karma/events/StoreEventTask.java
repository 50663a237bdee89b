/*
 * Task queued by EventCollector.storeEvent on EventsExecutor. On a pool thread it copies the
 * captured map, or starts a new one when it is null, and adds bd_product_version. It then stores
 * the result through EventsRepository.storeEvent. If initialization never set the version, the
 * getter throws inside the pool thread.
 */
package karma.events;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StoreEventTask extends Lambda implements Function1 {
    StoreEventTask(final String eventName, final EventCollector collector,
                   final Map args) {
        super(1);
        this.eventName = eventName;
        this.collector = collector;
        this.map = args;
    }

    final EventCollector collector;
    final String eventName;

    final Map map;

    public final void storeEvent(final EventsRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "$this$ioThread");
        repository.storeEvent(eventName,
                EventCollector.withDefaultFields(collector, map));
    }

    @Override
    public Object invoke(Object o) {
        this.storeEvent((EventsRepository) o);
        return Unit.INSTANCE;
    }
}
