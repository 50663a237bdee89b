/*
 * Room database for events, held as one shared instance. Companion.initialize builds it from the
 * application context and stores it through setInstance, using double-checked locking on the class
 * so concurrent callers build it once. Companion.getInstance returns the stored database and fails
 * if initialize has not run first.
 */
package com.lantavia.karma.cache;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.eventlog.EventDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class EventsDB extends RoomDatabase {

    /**
     * Volatile so a thread reading outside the lock sees the fully built database set by another
     * thread.
     */
    private static volatile EventsDB instance;

    public static final EventsDB.Companion companion = new EventsDB.Companion((DefaultConstructorMarker) null);

    public abstract EventDao eventDao();

    public static final EventsDB getInstanceOrNull() {
        return instance;
    }

    public static final void setInstance(EventsDB instance) {
        EventsDB.instance = instance;
    }

    public static final class Companion {

        private Companion() {
        }

        public final void initialize(Context context) {
            if (EventsDB.getInstanceOrNull() == null) {
                Class clz = EventsDB.class;
                synchronized (clz) {
                    // Rechecked inside the lock because another thread may have built the database
                    // while this one waited.
                    if (EventsDB.getInstanceOrNull() == null) {

                        // The application context keeps the database from holding on to a
                        // shorter-lived context such as an activity.
                        RoomDatabase databaseBuilder = Room.databaseBuilder(context.getApplicationContext(), EventsDB.class, "KarmaEvents.db").build();
                        EventsDB.setInstance((EventsDB) databaseBuilder);

                        EventsDB eventsDb = (EventsDB) databaseBuilder;
                    }
                }
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final EventsDB getInstance() {
            EventsDB eventsDb = EventsDB.getInstanceOrNull();
            // Throws a NullPointerException when initialize has not been called.
            Intrinsics.checkNotNull(eventsDb);
            return eventsDb;
        }
    }
}
