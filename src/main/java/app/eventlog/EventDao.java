package app.eventlog;

import java.util.List;

/**
 * This DAO accesses the {@link Event} entities
 */
public interface EventDao {
    /**
     * Inserts an event into the Events table
     */
    void insert(Event event);

    /**
     * Only rows matching both name and time are removed.
     */
    void deleteByNameAndTime(String name, long time);

    /**
     * The time bound is inclusive.
     */
    List<Event> getEventsUpTo(long time);
}
