/*
 * Turns events into rows of the local database and into requests to the server. storeEvent writes
 * a row with the map as JSON and asks SyncScheduler to schedule a sync. sendEvent posts one event
 * at once and writes a row only when the response carries an error. syncEvents reads stored rows,
 * posts them as one batch and lets SyncCallback delete the rows that went through. Each network
 * call blocks its thread, so callers run these methods on EventsExecutor's pool. Companion.init
 * must run before getInstance.
 */
package karma.events;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.analytics2.Event;
import app.analytics2.EventRequest;
import app.analytics2.Params;
import app.api.response.ServerResponse;
import app.eventlog.EventDao;
import app.network.ServiceApi;
import app.sync.SyncScheduler;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles all the requests for the events.
 */
public final class EventsRepository {
    private final EventDao dao;
    private final ServiceApi api;
    private final Context context;

    /**
     * Set once by Companion.init; getInstance fails its not-null check if it is called before
     * init.
     */
    @Nullable
    private static EventsRepository instance;

    public EventsRepository(@NotNull final EventDao dao,
                            @NotNull final ServiceApi api,
                            @NotNull final Context context) {
        Intrinsics.checkNotNullParameter(dao, "dao");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(context, "context");
        this.dao = dao;
        this.api = api;
        this.context = context;
    }

    /**
     * Static accessor so SyncCallback, a separate class, can delete rows through the private dao.
     */
    public static final EventDao getDao(EventsRepository repository) {
        return repository.dao;
    }

    /**
     * Store an event in the local database.
     */
    public final void storeEvent(@NotNull final String eventName,
                                 @Nullable final Map<String, ? extends Object> map) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        // The map is stored as JSON, with null values written as explicit nulls; a null map stores
        // a null extra.
        dao.insert(new app.eventlog.Event(eventName, 0L,
                map == null ? null : new GsonBuilder().serializeNulls().create().toJson(map),
                2, null));

        // A schedule request is made for each stored event, so a burst of calls asks the scheduler
        // once per event.
        SyncScheduler.schedule(context);
    }

    /**
     * Send an event to the backend. Don't save it in the local database unless the request fails.
     */
    public final void sendEvent(@NotNull final String eventName,
                                @Nullable final Map<String,
                                        ? extends Object> map) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        // Null and non-null maps go through separate constructor calls, so event is never null
        // after the fallback below.
        Event event = map == null ? null : new Event(eventName, 0L, map, 2, null);
        if (event == null) {
            event = new Event(eventName, 0L, null, 6, null);
        }

        final Event finalEvent = event;

        // Runs on the same thread once enqueueEvents has a response. Any response with an error
        // stores the event, so a failed send is kept for the next syncEvents.
        class ResponseHandler extends Lambda implements Function1 {

            ResponseHandler() {
                super(1);
            }

            public final void handle(@NotNull final ServerResponse response) {
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.getError() != null) {
                    // Serializes the whole server event object, not just the map as storeEvent
                    // does.
                    String json = new GsonBuilder().serializeNulls().create().toJson(finalEvent);
                    dao.insert(new app.eventlog.Event(eventName,
                            finalEvent.getEventTime(), json));
                }
            }

            @Override
            public Object invoke(Object o) {
                handle((ServerResponse) o);
                return Unit.INSTANCE;
            }
        }
        // Sends a one-element list, so one call to sendEvent is one request.
        enqueueEvents(CollectionsKt.listOf(event),
                new ResponseHandler());
    }

    /**
     * Takes all the non-synced events from local cache and sends them to the server.
     */
    public final void syncEvents() {
        // Only the rows returned by getEventsUpTo are sent in this batch.
        final List<app.eventlog.Event> events = dao.getEventsUpTo(jl.c_2.b());
        // Uses the list's size as the capacity, or 10 when events is not a Collection.
        int size = CollectionsKt.collectionSizeOrDefault(events, 10);
        ArrayList<Event> serverEvents = new ArrayList<>(size);
        for (final Object obj : events) {
            app.eventlog.Event event = (app.eventlog.Event) obj;
            String name = event.getName();
            long time = event.getTime();
            String extra = event.getExtra();
            // Each row's JSON extra is parsed back into a Map, so the batch carries maps like the
            // ones sendEvent posts.
            serverEvents.add(new Event(name, time, new GsonBuilder().serializeNulls().create().fromJson(extra, Map.class)));
        }

        // The same list goes to the callback so it can match server-reported failures against what
        // was sent.
        enqueueEvents(serverEvents, new SyncCallback(serverEvents, this));
    }

    /**
     * Enqueue events to be sent to the backend.
     *
     * @param callback Callback to handle the response from the server.
     */
    private final void enqueueEvents(List<? extends Map<String, ?>> events,
                                     final Function1<? super ServerResponse, Unit> callback) {
        // One addJsonEvent request carries every event in the list.
        Call<ServerResponse> call =
                ServiceApi.DefaultImpls.sendEvents(api, null, new EventRequest(
                        "addJsonEvent", 0, new Params(null, events, 1, null),
                        null, 10, null), 1, null);

        // Passed to the callback when the request fails
        ServerResponse response = new ServerResponse();
        // Shared by every failure path, so the callback always sees a non-null getError() when the
        // request did not succeed.
        response.setError(new ServerResponse.ErrorBody());

        try {
            // execute() blocks the calling thread until the server answers or an IOException is
            // raised.
            Response<ServerResponse> result = call.execute();
            boolean success = result.isSuccessful();
            if (success) {
                ServerResponse body = result.body();
                // A successful status with an empty body is handled as a failure, through the
                // prepared error response.
                callback.invoke(body == null ? response : body);
            } else if (!success) {
                callback.invoke(response);
            }

        } catch (IOException e) {
            // Network failures are reported like HTTP errors; other exceptions reach the caller.
            callback.invoke(response);
        }

    }

    // region: companion object and singleton injection
    /**
     * Companion object for implementing the singleton pattern.
     */
    public static final class EventsRepositoryCompanion {
        private EventsRepositoryCompanion() {
            // singleton constructor
        }

        public final EventsRepository getInstance() {
            EventsRepository instance = EventsRepository.instance;
            Intrinsics.checkNotNull(instance);
            return instance;
        }

        /**
         * Initializes the singleton once.
         */
        public final void init(@NotNull final EventDao dao,
                               @NotNull final ServiceApi api,
                               @NotNull final Context context) {
            Intrinsics.checkNotNullParameter(dao, "dao");
            Intrinsics.checkNotNullParameter(api, "api");
            Intrinsics.checkNotNullParameter(context, "context");
            // The outer check skips the lock once the instance exists; the inner check, under the
            // companion's monitor, keeps two threads from both creating one. Later calls with
            // other arguments leave the first instance in place.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = new EventsRepository(dao, api, context);
                    }
                }
            }
        }
    }

    public static final EventsRepositoryCompanion Companion =
            new EventsRepositoryCompanion();

    // endregion
}
