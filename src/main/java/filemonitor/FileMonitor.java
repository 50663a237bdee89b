package filemonitor;

import android.content.Context;
import android.os.Environment;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.crash.ICrashReporter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Handles file event listeners.
 * Listeners are kept by monitored file extension and by monitored event type, and the events
 * reported by a {@link DirectoryWatcher} on external storage are dispatched to the interested listeners.
 * When no extension is monitored anymore, the watcher is stopped.
 */
public class FileMonitor {
    /**
     * Application context captured from the first startMonitoring call that passes a non-null
     * context. It is never replaced afterwards.
     */
    private static final String TAG = "a";
    private static Context context = null;

    /**
     * Guards the listener maps against concurrent dispatch. dispatchEvent takes the read lock,
     * while registration and removal take the write lock.
     */
    private static final ReentrantReadWriteLock storageLock = new ReentrantReadWriteLock();
    /**
     * Serializes creating and restarting the watcher, so two starts never build two watchers.
     */
    private static final ReentrantLock controlLock = new ReentrantLock();

    private static final ConcurrentHashMap<String, CopyOnWriteArraySet<FileEventListener>> listenersByExtension = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, CopyOnWriteArraySet<FileEventListener>> listenersByEventType = new ConcurrentHashMap<>();

    private static DirectoryWatcher directoryWatcher;
    private static String externalStoragePath;

    private static ICrashReporter crashReporter;

    static {
        // If canonicalizing fails, externalStoragePath stays null and that null is passed to every
        // DirectoryWatcher.
        try {
            externalStoragePath = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath();
        } catch (IOException ex) {
            BDUtils.logDebugDebug(TAG, Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Needs directoryWatcher to exist already. startMonitoring creates it before calling this.
     */
    private static void addEventTypes(FileEventListener listener, Collection<Integer> eventTypes) {
        for (Integer eventType : eventTypes) {
            directoryWatcher.addEventType(eventType);
            addListener(eventType, listener, listenersByEventType);
        }
    }

    /**
     * Null entries are skipped. "PDF", "pdf" and ".pdf" all end up under the same key ".pdf".
     */
    private static void addExtensions(FileEventListener listener, Collection<String> extensions) {
        for (String extension : extensions) {
            if (extension == null) {
                continue;
            }

            extension = normalizeExtension(extension);
            directoryWatcher.addExtension(extension);
            addListener(extension, listener, listenersByExtension);
        }
    }

    public static String getExternalStoragePath() {
        return externalStoragePath;
    }

    /**
     * A listener is notified only if it registered for this event type as well as the extension.
     * Listeners that opt out never get hidden files.
     */
    private static boolean shouldNotify(int eventType, FileEventListener listener, boolean hidden) {
        if (hidden && !listener.shouldMonitorForHiddenFiles()) {
            return false;
        }

        CopyOnWriteArraySet<FileEventListener> listeners = listenersByEventType.get(eventType);
        if (listeners == null || listeners.size() == 0) {
            return false;
        }

        return listeners.contains(listener);
    }

    /**
     * Creates the set when it is missing or empty. Holding the write lock keeps dispatchEvent from
     * iterating while the set is replaced.
     */
    private static <T> void addListener(T key,
                                        FileEventListener listener,
                                        ConcurrentHashMap<T, CopyOnWriteArraySet<FileEventListener>> listenersByType) {
        storageLock.writeLock().lock();

        try {
            CopyOnWriteArraySet<FileEventListener> listenerSet = listenersByType.get(key);
            if (listenerSet == null || listenerSet.size() == 0) {
                listenerSet = new CopyOnWriteArraySet<>();
                listenerSet.add(listener);
                listenersByType.put(key, listenerSet);
            } else {
                listenerSet.add(listener);
            }
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    /**
     * Lowercases the extension and prepends a dot, e.g. "JPG" -> ".jpg" and ".Mp3" -> ".mp3". An
     * empty string stays "". This matches the lowercased ".ext" form that DirectoryWatcher
     * extracts from file names.
     */
    private static String normalizeExtension(String extension) {
        extension = extension.toLowerCase();

        if (extension.length() == 0 || extension.charAt(0) == '.') {
            return extension;
        }

        return String.format(".%s", extension);
    }

    /**
     * Runs on observer threads and holds the read lock for the whole loop. A listener must not
     * call startMonitoring or stopMonitoring from its callback, because the write lock cannot be
     * taken while this thread holds the read lock.
     */
    static void dispatchEvent(FileSystemEvent event) {
        String extension = event.getExtension();
        int eventType = event.getEventType();
        boolean hidden = event.isHidden();

        if (extension == null) {
            return;
        }

        storageLock.readLock().lock();
        try {
            CopyOnWriteArraySet<FileEventListener> listeners = listenersByExtension.get(extension);
            if (listeners == null || listeners.size() == 0) {
                BDUtils.logDebugDebug(TAG, String.format(" There are no listeners for %s extension", extension));
                return;
            }

            for (FileEventListener listener : listeners) {
                if (!shouldNotify(eventType, listener, hidden)) {
                    continue;
                }
                listener.onFileSystemEvent(event);
            }
        } finally {
            storageLock.readLock().unlock();
        }
    }

    /**
     * Start listening for file system events
     */
    public static void startMonitoring(FileEventListener listener, Context context) {
        // The context is set only once. If it is first set after a watcher already exists, that
        // watcher was built without a context and found no external roots, so it is restarted.
        boolean contextChanged = false;

        if (FileMonitor.context == null && context != null) {
            FileMonitor.context = context.getApplicationContext();
            contextChanged = true;
        }

        Collection<String> monitoredExtensions = listener.getMonitoredFileExtensions();
        Collection<Integer> monitoredEventTypes = listener.getMonitoredEventTypes();
        // A listener with no extensions or no event types is not registered, and it does not
        // create a watcher.
        if (monitoredExtensions.size() == 0 || monitoredEventTypes.size() == 0) {
            return;
        }

        controlLock.lock();
        try {
            if (directoryWatcher == null) {
                directoryWatcher = new DirectoryWatcher(externalStoragePath, FileMonitor.context);
                directoryWatcher.start();
            } else if (contextChanged) {
                restartWatcher();
            }

            // Registration happens after the watcher starts. restartWatcher copies the current keys of
            // both maps into the new watcher.
            addExtensions(listener, monitoredExtensions);
            addEventTypes(listener, monitoredEventTypes);
        } finally {
            controlLock.unlock();
        }
    }

    /**
     * Removes the listener from every set. A set left empty loses its key both here and in the
     * watcher's filter, so the watcher stops matching that extension or type.
     */
    private static <T> void removeListenerFrom(FileEventListener listener,
                                               ConcurrentHashMap<T, CopyOnWriteArraySet<FileEventListener>> listenersByType) {
        for (Map.Entry<T, CopyOnWriteArraySet<FileEventListener>> entry : listenersByType.entrySet()) {
            CopyOnWriteArraySet<FileEventListener> listeners = entry.getValue();
            listeners.remove(listener);

            if (listeners.size() == 0) {
                T key = entry.getKey();
                if (key instanceof Integer) {//stop listening for event types with no listeners
                    directoryWatcher.removeEventType((Integer) key);
                } else {
                    directoryWatcher.removeExtension((String) key);
                }
                listenersByType.remove(key);
            }
        }
    }

    public static void setCrashReporter(ICrashReporter crashReporter) {
        FileMonitor.crashReporter = crashReporter;
        DirectoryWatcher.setCrashReporter(crashReporter);
    }

    /**
     * Does nothing until a context is known. The old watcher's observers are stopped, and all
     * monitored extensions and types are loaded into the new watcher before it starts.
     */
    public static void restartWatcher() {
        if (context == null) {
            return;
        }

        controlLock.lock();
        try {
            if (directoryWatcher != null) {
                directoryWatcher.stopAll();
            }
            directoryWatcher = new DirectoryWatcher(externalStoragePath, context);

            for (String extension : listenersByExtension.keySet()) {
                directoryWatcher.addExtension(extension);
            }

            for (Integer eventType : listenersByEventType.keySet()) {
                directoryWatcher.addEventType(eventType);
            }

            directoryWatcher.start();
        } finally {
            controlLock.unlock();
        }
    }

    /**
     * Does nothing while no watcher exists. Only observers kept for external roots are affected.
     */
    public static void stopWatchingPath(String path) {
        if (directoryWatcher != null) {
            directoryWatcher.stopWatchingDirectory(path);
        }
    }

    /**
     * Drops observers at or below the path and watches the path again.
     */
    public static void startWatchingPath(String path) {
        if (directoryWatcher != null) {
            directoryWatcher.refreshDirectory(path);
        }
    }

    /**
     * Unregister the listener
     * Stop all observers when no extension is monitored anymore
     */
    public static void stopMonitoring(FileEventListener listener) {
        // Uses the write lock so that no dispatch runs during removal. The watcher is stopped only
        // when no extension remains, since remaining event types alone do not keep it alive. The
        // next startMonitoring creates a new one.
        controlLock.lock();
        storageLock.writeLock().lock();

        try {
            if (directoryWatcher == null) {
                return;
            }

            removeListenerFrom(listener, listenersByExtension);
            removeListenerFrom(listener, listenersByEventType);
            if (!listenersByExtension.isEmpty()) {
                return;
            }

            directoryWatcher.stopAll();
            directoryWatcher = null;
        } finally {
            storageLock.writeLock().unlock();
            controlLock.unlock();
        }
    }
}
