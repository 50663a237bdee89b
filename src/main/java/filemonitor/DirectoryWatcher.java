package filemonitor;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.crash.ICrashReporter;

import crashreport.CrashReportHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches the root path and the external storage roots recursively and passes the events
 * of files with monitored extensions and event types to {@link FileMonitor}.
 */
public class DirectoryWatcher {
    private static final String TAG = "c";

    private static ICrashReporter crashReporter;

    private final CopyOnWriteArraySet<String> extensions;
    private final CopyOnWriteArraySet<Integer> eventTypes;
    /**
     * Flags seen per path since the last close. Used to report repeated modify or access events
     * only once.
     */
    private final HashMap<String, Integer> eventMasks;
    /**
     * Observers for external roots, keyed by the path passed to watchDirectory. The root-path
     * observer is held separately in rootObserver.
     */
    private final ConcurrentHashMap<String, FileObserver> observers;
    private final String rootPath;
    private final Context context;

    private FileObserver rootObserver;

    public DirectoryWatcher(String rootPath, Context context) {
        extensions = new CopyOnWriteArraySet<>();
        eventTypes = new CopyOnWriteArraySet<>();
        eventMasks = new HashMap<>();
        observers = new ConcurrentHashMap<>();
        this.rootPath = rootPath;
        this.context = context;
    }

    static String getRootPath(DirectoryWatcher watcher) {
        return watcher.rootPath;
    }

    static void dispatchEvent(DirectoryWatcher watcher, int event, boolean isDirectory, String currentDirectory, String notifyPath, File notifyFile) {
        watcher.handleEvent(event, isDirectory, currentDirectory, notifyPath, notifyFile);
    }

    /**
     * Starts a recursive observer on the given directory and keeps it by path.
     *
     * @param target file path to observe
     */
    private void watchDirectory(final String target) {
        // put replaces an existing entry without stopping it. refreshDirectory stops every
        // observer at or below the path before calling this.
        FileObserver fileObserver = new RecursiveFileObserver(target) {
            @Override
            public void dispatchSubEvent(int event, String notifyPath, File notifyFile) {
                super.onEvent(event, notifyPath);

                boolean isDirectory = (event & FileObserver.CREATE) != 0;
                dispatchEvent(DirectoryWatcher.this, event, isDirectory, target, notifyPath, notifyFile);
            }
        };

        fileObserver.startWatching();
        observers.put(target, fileObserver);
    }

    /**
     * This returns the mounted external storage roots of the app's external files directories,
     * leaving out the roots that contain the root path.
     *
     * @return Set containing external storage directories
     */
    private HashSet<String> findExternalRoots() {
        // Without a context, no external roots are found, so only rootPath is watched.
        HashSet<String> extRootsSet = new HashSet<>();
        if (context == null) {
            return new HashSet<>();
        }

        File[] extRoots = context.getExternalFilesDirs(null);
        for (File filePath : extRoots) {
            if (filePath == null) {
                continue;
            }

            // the mount point is the topmost directory whose parent has an unknown storage state
            File mountPoint = null;
            File current = filePath;
            File parent = filePath.getParentFile();
            while (parent != null) {
                if (Environment.getExternalStorageState(parent).equals("unknown")) {
                    mountPoint = current;
                    break;
                }
                current = parent;
                parent = parent.getParentFile();
            }

            if (mountPoint == null) {
                continue;
            }

            String state = Environment.getExternalStorageState(mountPoint);
            if (!state.equals("mounted") && !state.equals("mounted_ro")) {
                continue;
            }

            String rootPath = mountPoint.getAbsolutePath();
            // Roots that are a prefix of rootPath are already covered by rootObserver.
            if (this.rootPath.startsWith(rootPath)) {
                continue;
            }

            // Also compares against the canonical rootPath, which catches roots reached through a
            // different path form.
            if (isRootUnder(rootPath)) {
                continue;
            }
            extRootsSet.add(rootPath);
        }

        return extRootsSet;
    }

    private void handleEvent(int event, boolean isDirectory, String target, String path, File file) {
        // directory events are not reported
        if ((event & 0x40000000) != 0) {
            return;
        }

        // The mask is accumulated before the duplicate check, so the check compares against the
        // flags seen before this event.
        int prevEvent = eventMasks.containsKey(path) ? eventMasks.get(path) : 0;
        eventMasks.put(path, prevEvent | event);

        // repeated access or modify events on the same path are reported only once
        if ((event & FileObserver.MODIFY | event & FileObserver.ACCESS) != 0 && (prevEvent & event) != 0) {
            return;
        }

        // A close ends the sequence for the path. Removing the entry resets deduplication and
        // keeps the map from growing.
        if (event == FileObserver.CLOSE_WRITE || event == FileObserver.CLOSE_NOWRITE) {
            eventMasks.remove(path);
        }

        int eventCode = FileSystemEvent.toEventCode(event);
        if (!eventTypes.contains(eventCode) || eventCode == -1) {
            return;
        }

        // The leading dot is stripped before looking for the extension. ".bashrc" gives "" and is
        // hidden; ".notes.PDF" gives ".pdf" and is hidden; "Photo.JPG" gives ".jpg".
        boolean isHiddenFile = false;
        String fileName = file.getName();
        if (fileName.startsWith(".")) {
            isHiddenFile = true;
            fileName = fileName.substring(1);
        }

        int extIdx;
        extIdx = fileName.lastIndexOf(".");

        // Names without a dot get "", which matches only if "" was registered as an extension.
        String fileExt = "";
        if (extIdx != -1) {
            fileExt = fileName.substring(extIdx).toLowerCase();
        }

        boolean isFileExt = extensions.contains(fileExt);
        if (!isFileExt) {
            return;
        }

        FileMonitor.dispatchEvent(new FileSystemEvent(path, fileExt, eventCode, isHiddenFile, target));
    }

    public static void setCrashReporter(ICrashReporter crashReporter) {
        DirectoryWatcher.crashReporter = crashReporter;
        RecursiveFileObserver.setCrashReporter(crashReporter);
    }

    /**
     * Find all external roots and start watch them
     */
    private void watchExternalStorage() {
        // An exception stops the remaining roots from being watched, but start still goes on to
        // watch rootPath.
        try {
            for (String rootPath : findExternalRoots()) {
                if (rootPath == null) {
                    continue;
                }

                watchDirectory(rootPath);
            }
        } catch (Exception ex) {
            BDUtils.logDebugDebug(TAG, Arrays.toString(ex.getStackTrace()));
            CrashReportHelper.reportException(crashReporter, ex, "");
        }
    }

    /**
     * Exceptions are reported and treated as "not under".
     */
    private boolean isRootUnder(String path) {
        try {
            File rootPathFile = new File(rootPath);
            if (rootPathFile.getCanonicalPath().startsWith(path)) {
                return true;
            }
        } catch (Exception ex) {
            BDUtils.logDebugDebug(TAG, Arrays.toString(ex.getStackTrace()));
            CrashReportHelper.reportException(crashReporter, ex, "");
        }

        return false;
    }

    void addEventType(Integer eventType) {
        eventTypes.add(eventType);
    }

    void addExtension(String ext) {
        extensions.add(ext);
    }

    void removeEventType(Integer eventType) {
        eventTypes.remove(eventType);
    }

    void removeExtension(String ext) {
        extensions.remove(ext);
    }

    /**
     * External roots are watched first, then rootPath. Failures are reported, not thrown.
     */
    void start() {
        try {
            BDUtils.logDebugDebug(TAG, "started file observer");

            /* observe files on external roots storage */
            watchExternalStorage();

            /* observe files on original storage */
            rootObserver = new RecursiveFileObserver(rootPath) {
                @Override
                public void dispatchSubEvent(int event, String notifyPath, File notifyFile) {
                    super.onEvent(event, notifyPath);

                    boolean isDirectory = (event & FileObserver.CREATE) != 0;
                    dispatchEvent(DirectoryWatcher.this, event, isDirectory, getRootPath(DirectoryWatcher.this), notifyPath, notifyFile);
                }
            };
            rootObserver.startWatching();

        } catch (Exception ex) {
            BDUtils.logDebugDebug(TAG, Arrays.toString(ex.getStackTrace()));
            CrashReportHelper.reportException(crashReporter, ex, "Exception at start checker");
        }
    }

    /**
     * This watcher is not started again afterwards. FileMonitor either drops it or replaces it.
     */
    void stopAll() {
        if (rootObserver != null) {
            rootObserver.stopWatching();
        }
        for (FileObserver obs : observers.values()) {
            if (obs == null) {
                continue;
            }
            obs.stopWatching();
        }
        observers.clear();
    }

    public void stopWatchingDirectory(String path) {
        FileObserver fileObserver = observers.get(path);
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        observers.remove(path);
    }

    /**
     * ConcurrentHashMap's key view allows removal while iterating. Every kept directory starting
     * with path is stopped before path is watched anew.
     */
    public void refreshDirectory(String path) {
        Set<String> directories = observers.keySet();

        for (String directory : directories) {
            if (directory.startsWith(path)) {
                stopWatchingDirectory(directory);
            }
        }

        try {
            watchDirectory(path);
        } catch (Exception ex) {
            BDUtils.logDebugDebug(TAG, Arrays.toString(ex.getStackTrace()));
            CrashReportHelper.reportException(crashReporter, ex, "");
        }
    }
}
