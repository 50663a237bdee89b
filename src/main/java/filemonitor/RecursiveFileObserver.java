package filemonitor;

import android.os.Build;
import android.os.FileObserver;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.crash.ICrashReporter;

import crashreport.CrashReportHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Monitor files as with FileObserver but include all subdirectories.
 */
public class RecursiveFileObserver extends FileObserver {
    private static final String TAG = "o7.e";

    private final ConcurrentHashMap<String, SubdirectoryObserver> subObservers;
    private final int eventMask;

    /**
     * Read by the start thread and the scans without locking. Once set it is never cleared, so an
     * instance cannot be started again.
     */
    private volatile boolean stopped;
    private String rootPath;
    private Thread startThread;
    private static ICrashReporter crashReporter;

    private static final Object lock = new Object();
    /**
     * Computed once per process. It selects whether watch start/stop calls go through the shared
     * static lock.
     */
    private static boolean lgeWorkaround;

    static {
        int sdkVersion = Build.VERSION.SDK_INT;

        // on LGE devices up to API 28, observer start and stop calls are serialized on a global lock
        lgeWorkaround = Build.MANUFACTURER.toLowerCase().contains("lge") && sdkVersion <= 28;
    }

    public RecursiveFileObserver(String path) {
        this(path, ALL_EVENTS);
    }

    /**
     * rootPath is canonical, but sub-observer keys are plain absolute paths. On IOException,
     * rootPath stays null.
     */
    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        subObservers = new ConcurrentHashMap<>();
        eventMask = mask;

        stopped = false;

        try {
            File rootFile = new File(path);
            rootPath = rootFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors used from the anonymous thread and visitor classes.
     */
    static ConcurrentHashMap getSubObservers(RecursiveFileObserver observer) {
        return observer.subObservers;
    }

    static Thread getStartThread(RecursiveFileObserver observer) {
        return observer.startThread;
    }

    static boolean isStopped(RecursiveFileObserver observer) {
        return observer.stopped;
    }

    static void scanDirectories(RecursiveFileObserver observer) {
        observer.scanRootDirectories();
    }

    static String addDirectory(RecursiveFileObserver observer, File file) {
        return observer.addDirectoryObserver(file);
    }

    static void walkTree(RecursiveFileObserver observer) {
        observer.walkDirectoryTree();
    }

    static void startSubObserversOf(RecursiveFileObserver observer) {
        observer.startSubObservers();
    }

    static ICrashReporter getCrashReporter() {
        return crashReporter;
    }

    static Object getLock() {
        return lock;
    }

    static boolean isLgeDevice() {
        return lgeWorkaround;
    }

    /**
     * Used below API 26. This is an iterative depth-first walk with an explicit stack, so deep
     * trees do not grow the call stack. It stops as soon as stopped is set.
     */
    private void scanRootDirectories() {
        observeDirectory(rootPath);
        Stack<String> pending = new Stack<>();
        pending.push(rootPath);

        while (!pending.empty()) {
            if (stopped) {
                return;
            }

            String root = pending.pop();
            File rootFile = new File(root);
            String[] files = null;

            // A directory too large to list is treated like an unreadable one and skipped.
            try {
                files = rootFile.list();
            } catch (OutOfMemoryError ignored) {
            }

            if (files == null) {
                continue;
            }

            for (String file : files) {
                try {
                    File newPath = new File(root, file);
                    // Each entry is handled independently. One failure is reported and the scan
                    // continues.
                    String newRoot = addDirectoryObserver(newPath);

                    if (newRoot != null) {
                        pending.push(newRoot);
                    }
                } catch (Exception ex) {
                    BDUtils.logDebugDebug(TAG, Arrays.toString(ex.getStackTrace()));
                    CrashReportHelper.reportException(crashReporter, ex, "");
                }

            }
        }
    }

    /**
     * Creates the observer but does not start it; startSubObservers starts them all after the
     * scan. A path is returned only for a newly added directory, so each directory is descended
     * into once. Returns null after stop.
     */
    private synchronized String addDirectoryObserver(File dir) {
        if (dir == null || stopped) {
            return null;
        }

        String path = dir.getAbsolutePath();

        if (isObserved(path)) { //already Observed
            return null;
        }

        if (dir.isDirectory() &&
                dir.exists() &&
                !".".equals(dir.getName()) &&
                !"..".equals(dir.getName())) {

            BDUtils.logDebugDebug(TAG, " observe path:  " + path);
            SubdirectoryObserver subdirectoryObserver = new SubdirectoryObserver(path, eventMask);
            subObservers.put(path, subdirectoryObserver);
            return path;
        }

        return null;
    }

    /**
     * Handles directories created or moved in after start. Unlike scan-time observers, these are
     * started immediately.
     */
    private synchronized void addSubdirectory(String path) {
        File filePath = new File(path);
        if (!filePath.isAbsolute()) {
            filePath = new File(rootPath, path);
        }
        String absolutePath = filePath.getAbsolutePath();

        if (stopped || isObserved(absolutePath)) {
            return;
        }

        BDUtils.logDebugDebug(TAG, "new subdirectory observer " + absolutePath);

        SubdirectoryObserver observer = new SubdirectoryObserver(absolutePath, eventMask);
        subObservers.put(absolutePath, observer);
        if (lgeWorkaround) {
            synchronized (lock) {
                observer.startWatching();
            }
        } else {
            observer.startWatching();
        }

        File[] children = filePath.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    addSubdirectory(child.getAbsolutePath());
                }
            }
        }
    }

    private void observeDirectory(String path) {
        addDirectoryObserver(new File(path));
    }

    private synchronized boolean isObserved(String path) {
        return subObservers.containsKey(path) && subObservers.get(path) != null;
    }

    /**
     * Override to process content event changes
     */
    public void dispatchSubEvent(int event, String notifyPath, File notifyFile) {
        if (stopped) {
            return;
        }
        onEvent(event, notifyPath);
    }

    /**
     * Used on API 26 and above. No FOLLOW_LINKS option is given, so symbolic links to directories
     * are not descended into. Unreadable entries are skipped via visitFileFailed.
     */
    private void walkDirectoryTree() {
        observeDirectory(rootPath);
        Path root = Paths.get(rootPath);
        if (root == null) {
            return;
        }

        try {
            Files.walkFileTree(root, Collections.emptySet(), Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    if (isStopped(RecursiveFileObserver.this)) {
                        return FileVisitResult.TERMINATE;
                    }
                    // The root was already added by observeDirectory.
                    if (root.toString().equals(dir.toString())) {
                        return FileVisitResult.CONTINUE;
                    }

                    addDirectory(RecursiveFileObserver.this, new File(dir.toString()));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    if (isStopped(RecursiveFileObserver.this)) {
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReportHelper.reportException(crashReporter, ex, "");
        }
    }

    /**
     * Stops and drops only the observer kept for this exact path.
     */
    private synchronized void removeSubdirectory(String path) {
        File filePath = new File(path);
        String absolutePath = filePath.getAbsolutePath();

        if (!isObserved(absolutePath)) {
            return;
        }

        SubdirectoryObserver ri = subObservers.get(absolutePath);
        if (ri != null) {
            ri.stopWatching();
        }
        subObservers.remove(absolutePath);
    }

    public static void setCrashReporter(ICrashReporter crashReporter) {
        RecursiveFileObserver.crashReporter = crashReporter;
    }

    /* called only while holding this observer's lock */
    private void startSubObservers() {
        // Returning early leaves later observers unstarted. stopWatching stops every kept observer
        // regardless.
        for (SubdirectoryObserver fileObserver : subObservers.values()) {
            if (stopped) {
                return;
            }

            fileObserver.startWatching();
        }
    }

    @Override
    public void onEvent(int event, String notifyPath) {
        if (notifyPath == null) {
            return;
        }

        // 0x40000000 marks events on directories
        if (event == (0x40000000 | FileObserver.CREATE) ||
                event == (0x40000000 | FileObserver.MOVED_TO)) {
            addSubdirectory(notifyPath);
        } else if (event == (0x40000000 | FileObserver.DELETE) ||
                event == (0x40000000 | FileObserver.MOVED_FROM)) {
            removeSubdirectory(notifyPath);
        }
    }

    /**
     * Single-use: throws once stopped. The root watch starts on the calling thread. The scan runs
     * on startThread while holding this monitor, so addSubdirectory calls from early events wait
     * until the scan and the sub-observer start have finished.
     */
    @Override
    public synchronized void startWatching() {
        if (stopped) {
            throw new IllegalStateException();
        }

        final RecursiveFileObserver rfo = this;
        startThread = new Thread() {

            @Override
            public void run() {
                try {
                    synchronized (rfo) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            scanDirectories(rfo);
                        } else {
                            walkTree(rfo);
                        }

                        if (isLgeDevice()) {
                            synchronized (getLock()) {
                                startSubObserversOf(rfo);
                            }
                        } else {
                            startSubObserversOf(rfo);
                        }
                    }
                } catch (Exception ex) {
                    CrashReportHelper.reportException(getCrashReporter(), ex, "Exception on start watching thread");
                }
            }
        };
        startThread.start();

        if (lgeWorkaround) {
            synchronized (lock) {
                super.startWatching();
            }
        } else {
            super.startWatching();
        }
    }

    /**
     * Stop watching and join the start thread of the RecursiveFileObserver
     */
    @Override
    public void stopWatching() {
        // Setting stopped first makes the scan and start loops exit early. The join runs on a
        // separate thread so the caller does not block for up to 5 * 60 * 1000 = 300000 ms.
        // Sub-observers are stopped only after the start thread ends, so none are started
        // afterwards.
        stopped = true;
        new Thread() {

            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    if (getStartThread(RecursiveFileObserver.this) != null) {
                        getStartThread(RecursiveFileObserver.this).join(5 * 60 * 1000);
                    }

                    long duration = System.currentTimeMillis() - start;
                    if (duration > 5 * 60 * 1000) {
                        // A timed-out join is reported, and the sub-observers are then left in
                        // place.
                        throw new Exception("Too much time to stop the startThread");
                    }
                } catch (Exception ex) {
                    CrashReportHelper.reportException(getCrashReporter(), ex, "Exception at stopping thread");
                    return;
                }

                synchronized (RecursiveFileObserver.this) {
                    for (SubdirectoryObserver ri : (Collection<SubdirectoryObserver>) getSubObservers(RecursiveFileObserver.this).values()) {
                        ri.stopWatching();
                    }
                    getSubObservers(RecursiveFileObserver.this).clear();
                }
            }

        }.start();

        if (lgeWorkaround) {
            synchronized (lock) {
                super.stopWatching();
            }
        } else {
            super.stopWatching();
        }
    }

    /**
     * Watches one directory. Child names are turned into absolute paths and passed to the outer
     * dispatchSubEvent, so every event flows through one method. Events with a null path are
     * dropped.
     */
    private class SubdirectoryObserver extends FileObserver {
        private final String directoryPath;

        SubdirectoryObserver(String path, int mask) {
            super(path, mask);
            directoryPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            if (path != null) {
                File fullPath = new File(directoryPath, path);
                String notifyPath = fullPath.getAbsolutePath();

                dispatchSubEvent(event, notifyPath, fullPath);
            }
        }

        /**
         * Uses the same global lock as the other start and stop calls on LGE devices.
         */
        @Override
        public void stopWatching() {
            if (RecursiveFileObserver.isLgeDevice()) {
                synchronized (RecursiveFileObserver.getLock()) {
                    super.stopWatching();
                }
            } else {
                super.stopWatching();
            }
        }
    }
}
