package filemonitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public interface FileEventListener {
    // event codes of created, moved-to and close-write events
    Set<Integer> defaultEventTypes = new HashSet<>(Arrays.asList(
            100,
            500,
            700
    ));

    /**
     * Called on observer threads while FileMonitor holds its read lock.
     */
    void onFileSystemEvent(FileSystemEvent event);

    /**
     * Codes must be values produced by FileSystemEvent.toEventCode. An empty collection keeps the
     * listener from being registered.
     */
    default Collection<Integer> getMonitoredEventTypes() {
        return defaultEventTypes;
    }

    default boolean shouldMonitorForHiddenFiles() {
        return true;
    }

    /**
     * Entries are lowercased and prefixed with a dot by FileMonitor. Null entries are ignored. An
     * empty collection means no registration.
     */
    Collection<String> getMonitoredFileExtensions();
}
