package app.accessibility.result;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * Remembers the last results a chat collector handed on (at most its capacity, the oldest
 * forgotten first), so one message is checked once.
 */
public class SearchLimit {

    private final int capacity;
    private final LinkedHashSet<NodeResult> searched = new LinkedHashSet<>();

    public SearchLimit() {
        this(100);
    }

    public SearchLimit(int capacity) {
        this.capacity = capacity;
    }

    public synchronized boolean isSearched(NodeResult result) {
        return searched.contains(result);
    }

    public synchronized void markSearched(NodeResult result) {
        if (searched.add(result) && searched.size() > capacity) {
            Iterator<NodeResult> oldest = searched.iterator();
            oldest.next();
            oldest.remove();
        }
    }
}
