/*
 * Holds one logged event: a name, a timestamp and optional extra text, plus a row id that the DAO
 * sets when it reads rows back.
 */
package app.eventlog;

import java.util.Objects;

import time.Clock;

public final class Event {
    private final String name;
    private final long time;
    private final String extra;

    /**
     * Not final: stays zero until setId is called, and is left out of equals and hashCode.
     */
    private int id;

    public Event(String name, long time, String extra) {
        this.name = name;
        this.time = time;
        this.extra = extra;
    }

    /**
     * Stamps the event with Clock.now() and no extra data.
     */
    public Event(String name) {
        this(name, Clock.now(), null);
    }

    public final String getExtra() {
        return extra;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final long getTime() {
        return time;
    }

    public final void setId(int id) {
        this.id = id;
    }

    // The id is not part of equality
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        Event other = (Event) o;
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (time != other.time) {
            return false;
        }
        if (!Objects.equals(extra, other.extra)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals: (hash(name) * 31 + hash(time)) * 31 + hash(extra),
        // with null fields counting as 0.
        int result = (Objects.hashCode(name) * 31 + Long.hashCode(time)) * 31;
        return result + (extra == null ? 0 : extra.hashCode());
    }

    @Override
    public String toString() {
        return "Event(name=" + name + ", time=" + time + ", extra=" + extra + ")";
    }
}
