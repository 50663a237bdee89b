/*
 * Handles the server's answer to a batch sent by syncEvents and deletes stored rows matched by
 * name and time. On a response without an error, every sent event's row is deleted. On an error, a
 * row is deleted only when its event is absent from the maps the server reports as failed. An
 * error without data deletes nothing, so those rows stay for the next sync.
 */
package karma.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics2.Event;
import app.api.response.ServerResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SyncCallback extends Lambda implements Function1 {
    SyncCallback(final List<Event> events, final EventsRepository repository) {
        super(1);
        this.events = events;
        this.repository = repository;
    }

    final EventsRepository repository;
    final List<Event> events;

    public final void onResponse(final ServerResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // The error is null only when the server answered successfully; that case deletes every
        // row below.
        ServerResponse.ErrorBody error = response.getError();
        Unit result;
        if (error == null) {
            // A null result marks the success case for the check after the error branch.
            result = null;
        } else {
            Iterable unsentEvents = events;
            EventsRepository repo = repository;
            // Events reported back by the server as failed
            List failedEvents = new ArrayList();
            ServerResponse.ErrorBody.ResponseData data = error.getData();
            if (data != null) {
                Iterable eventsError =
                        data.getEventsError();
                if (eventsError != null) {
                    for (ServerResponse.ErrorBody.ResponseData.EventItem item
                            : (Iterable<ServerResponse.ErrorBody.ResponseData.EventItem>) eventsError) {
                        Map eventMap = item.getEvent();
                        // Reported items without an event map are skipped and cannot mark anything
                        // as failed.
                        if (eventMap == null) {
                            continue;
                        }
                        failedEvents.add(eventMap);
                    }
                }
            }

            ArrayList acceptedEvents = new ArrayList();
            for (Object element : unsentEvents) {
                // Matched with equals against the maps returned by the server, so a sent event
                // counts as failed only when its entries match a reported one. An error without
                // data, as for a failed request, accepts none.
                if (data != null && !failedEvents.contains((Event) element)) {
                    acceptedEvents.add(element);
                }
            }

            for (Event event : (ArrayList<Event>) acceptedEvents) {
                // Deletes by name and time, so every stored row sharing both values with an
                // accepted event is removed too.
                EventsRepository.getDao(repo).deleteByNameAndTime(
                        event.getEventName(),
                        event.getEventTime());
            }
            result = Unit.INSTANCE;
        }
        // Reached with null only when there was no error, so the whole batch counts as delivered.
        if (result == null) {
            for (Event event : events) {
                EventsRepository.getDao(repository).deleteByNameAndTime(
                        event.getEventName(),
                        event.getEventTime());
            }

        }
    }

    @Override
    public Object invoke(Object o) {
        this.onResponse((ServerResponse) o);
        return Unit.INSTANCE;
    }
}
