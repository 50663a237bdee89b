/*
 * Keeps a per-package result cache in memory, backed by CacheDatabase. It fills the cache by
 * parsing installed APKs with the Falx engine and asking a cloud service for a status and ttl.
 * lookup returns what is cached and, on a miss or a failed entry, queues scan on a shared
 * fixed-size pool. scan takes a per-package lock, parses, queries the cloud and saves through
 * storeResult, which writes both table and map and then notifies listeners. A static read-write
 * lock keeps each table change paired with its map change, and getInstance builds the singleton
 * and starts a background load from the database.
 */
package com.lantavia.lambada.scanner;

import com.chilisecurity.security.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantavia.antimalware.falx.FalxApkInfo;
import com.lantavia.lambada.scanner.falx.FalxClient;
import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;

import app.defaults.AppInstallSensor;
import app.device.AppStateManager;
import app.dispatch.CloudDispatcher;
import app.dispatch.ReportChannel;
import cloud.CloudRequestSender;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import lambada.cache.CacheChangeListener;
import lambada.cache.CacheEntry;
import com.bd.android.shared.BDUtils;
import permissions2.PermissionUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescanCache {

    private static PrescanCache instance;
    /**
     * Listeners are static and shared; the copy-on-write set lets storeResult iterate while other
     * threads add or remove.
     */
    private final static CopyOnWriteArraySet<CacheChangeListener> listeners = new CopyOnWriteArraySet();
    /**
     * Writers hold this lock across both the database write and the map update, so readers never
     * see one without the other.
     */
    private final static ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Limits the pool factor to at most 8: on 4 cores it is 4, and on 16 cores it is 8.
     */
    public final static int maxThreads = Math.min(Runtime.getRuntime().availableProcessors(), 8);
    private final static ThreadPoolExecutor executor;
    private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap();
    /**
     * One lock per package name, created on demand, so two scans of the same package never run at
     * once while different packages scan in parallel.
     */
    private final ConcurrentHashMap<String, ReentrantLock> keyLocks = new ConcurrentHashMap();
    private final FalxClient falxEngine;
    private final ErrorReporter logger = ErrorReporter.getInstance();
    private final Logger log = Logger.getInstance();
    private final String logTag = log.getTag(this);
    private final CacheDatabase database;
    private final AppContext context;
    private final AppStateManager deviceInfo;

    private PrescanCache(@NonNull AppContext context) {
        this.context = context;
        this.falxEngine = FalxClient.getInstance();
        this.database = new CacheDatabase(context);
        this.deviceInfo = AppStateManager.getInstance();
    }

    static {
        // Core and maximum size are equal and the queue is unbounded, so the pool holds
        // maxThreads*2 threads (8 on a 4-core device) and extra tasks wait in the queue.
        executor = new ThreadPoolExecutor(maxThreads * 2, maxThreads * 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public static void addListener(@NonNull CacheChangeListener s) {
        listeners.add(s);
    }

    private CacheEntry readEntry(String key) {
        cacheLock.readLock().lock();

        CacheEntry entry;
        try {
            entry = this.entries.get(key);
        } finally {
            cacheLock.readLock().unlock();
        }

        return entry;
    }

    /**
     * Counts the entries for which isValid() returns true. The values view of a ConcurrentHashMap
     * is weakly consistent, so concurrent changes may or may not be counted.
     */
    private int countStale() {
        int stale = 0;
        Iterator iterator = this.entries.values().iterator();

        while (iterator.hasNext()) {
            CacheEntry s = (CacheEntry) iterator.next();
            if (s.isValid()) {
                ++stale;
            }
        }

        return stale;
    }

    @Nullable
    private FalxApkInfo parseApk(@NonNull String packageName) throws FalxParseNullResultException {
        // When the accessibility service is enabled and the install sensor reports isBusy(),
        // packages the sensor does not track are skipped without parsing.
        if (PermissionUtils.isAccessibilityServiceEnabled(this.context) && AppInstallSensor.getInstance().isBusy() && !AppInstallSensor.getInstance().isPackageTracked(packageName)) {
            return null;
        } else {
            String apkPath = this.deviceInfo.getApkPath(packageName);
            // Without an APK path there is nothing to parse; scan then just releases its lock.
            if (apkPath == null) {
                return null;
            } else {
                FalxApkInfo info = null;

                // A parse-null-result exception goes to the caller. Other engine exceptions are
                // reported and treated as no result.
                try {
                    info = falxEngine.parseApk(apkPath, packageName);
                } catch (FalxParseNullResultException e) {
                    throw e;
                } catch (Exception e) {
                    logger.report(e);
                }

                return info;
            }
        }
    }

    public static synchronized PrescanCache getInstance(AppContext context) {
        if (instance == null) {
            instance = new PrescanCache(context);
            // Loading runs on its own thread, so calls made right after construction can still see
            // an empty map.
            instance.loadFromDatabase();
        }

        return instance;
    }

    private ReentrantLock getKeyLock(@NonNull String packageName) {
        // Synchronizing on the map makes the get-then-put atomic, so concurrent callers always
        // receive the same lock object for a name.
        synchronized (this.keyLocks) {
            ReentrantLock lock = this.keyLocks.get(packageName);
            if (lock == null) {
                lock = new ReentrantLock();
                this.keyLocks.put(packageName, lock);
            }
            return lock;
        }
    }

    private CacheEntry refreshEntry(CacheEntry entry) {
        cacheLock.writeLock().lock();

        CacheEntry result;
        try {
            // Rewrites the row with status -1 and keeps the md5s, certs, timestamp and ttl. Unlike
            // storeResult, it notifies no listener.
            CacheEntry refreshed = this.database.insert(entry.pkg,
                    entry.md5, entry.dexMd5,
                    entry.certs, -1,
                    entry.timestamp, entry.ttl);

            this.entries.put(entry.pkg, refreshed);
            result = refreshed;
        } finally {
            cacheLock.writeLock().unlock();
        }

        return result;
    }

    public static void removeListener(CacheChangeListener s) {
        listeners.remove(s);
    }

    private void queryCloud(@NonNull String packageName, @NonNull FalxApkInfo falxApkInfo)
            throws JSONException {

        JSONObject json = new JSONObject();
        // The request carries the channel id, device id md5, app version code and engine version.
        // Under a, it carries the APK md5, dex md5, certificates, package name and whether the
        // package is preinstalled.
        json.put("s", ReportChannel.PRESCAN.getId());
        json.put("d", this.deviceInfo.getDeviceIdMd5());
        json.put("v", BDUtils.getVersionCode(AppContext.requireInstance()));
        json.put("fv", this.falxEngine.getVersion());

        JSONObject a = new JSONObject();
        a.put("m", falxApkInfo.md5);
        a.put("e", falxApkInfo.dexMd5);
        a.put("p", packageName);
        a.put("c", falxApkInfo.certs != null ? new JSONArray(falxApkInfo.certs) : null);
        a.put("sys_app", this.deviceInfo.isPreinstalled(packageName));

        json.put("a", a);

        CloudDispatcher disp = CloudDispatcher.getInstance(context,
                context.getString(R.string.lambada_server),
                CloudRequestSender.isCloudEnabled());
        JSONObject response;

        try {
            response = disp.postBytes("lambada", json.toString().getBytes());
        } catch (InternetConnectionException e) {
            // With no connection, the hashes are still stored with status -1 and ttl 21600, which
            // storeResult does not announce to listeners.
            this.storeResult(packageName, falxApkInfo.md5, falxApkInfo.dexMd5,
                    falxApkInfo.certs, -1, 21600L);
            return;
        }

        long ttl;
        int vtStatus;
        // An undecodable reply gives status -1 and ttl 21600. A reply with ttl uses its code and
        // that ttl. Without ttl, a preinstalled package keeps the code with ttl 0, and any other
        // package gets -2 and 21600.
        if (response == null) {
            this.log.debug(this.logTag, "Failed to decode cloud json response");
            vtStatus = -1;
            ttl = 21600L;
        } else {
            // getInt throws JSONException if code is missing; scan catches and reports it, and
            // nothing is stored.
            vtStatus = response.getInt("code");
            if (response.has("ttl")) {
                ttl = (long) response.getInt("ttl");
            } else if (deviceInfo.isPreinstalled(packageName)) {
                ttl = 0L;
            } else {
                vtStatus = -2;
                ttl = 21600L;
            }
        }

        this.storeResult(packageName, falxApkInfo.md5, falxApkInfo.dexMd5,
                falxApkInfo.certs, vtStatus, ttl);
    }

    public void storeResult(@NonNull String packageName, String md5,
                            String dexMd5, String[] certs, int vtStatus, long ttl) {
        // Timestamps are in seconds, the same unit loadFromDatabase writes.
        long now = System.currentTimeMillis() / 1000L;

        cacheLock.writeLock().lock();
        try {
            CacheEntry entry = this.database.insert(packageName, md5, dexMd5, certs, vtStatus, now, ttl);
            this.entries.put(packageName, entry);
        } finally {
            cacheLock.writeLock().unlock();
        }
        // Listeners are told only about statuses other than -1, and only after the write lock is
        // released.
        if (vtStatus != -1) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                CacheChangeListener s = (CacheChangeListener) iterator.next();
                s.onEntryChanged(packageName);
            }
        }
    }

    @Nullable
    public CacheEntry lookup(@NonNull String packageName, boolean keyLock) {
        CacheEntry entry = this.readEntry(packageName);
        // A scan is queued on a miss when keyLock is true, or whenever the entry isFailed(). The
        // flag passed is true only in the second case. A miss passes false, which still scans
        // because scan ignores the flag when no entry exists.
        if (entry == null && keyLock || entry != null && entry.isFailed()) {
            this.scanAsync(packageName, entry != null && entry.isFailed());
        }

        return entry;
    }

    public int getStaleCount() {
        return this.countStale();
    }

    @Nullable
    public CacheEntry refresh(String packageName) {
        if (packageName == null) {
            return null;
        } else {
            CacheEntry entry = this.readEntry(packageName);
            // A null or uncached package returns null without touching the database.
            return entry == null ? null : this.refreshEntry(entry);
        }
    }

    public void refreshAll() {
        (new Thread() {
            public void run() {
                Iterator it = PrescanCache.this.entries.keySet().iterator();

                while (true) {
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        CacheEntry entry = PrescanCache.this.readEntry(key);
                        if (entry != null && !entry.isClean()) {
                            PrescanCache.this.refreshEntry(entry);
                        }
                    }

                    return;
                }
            }
        }).start();
    }

    public void loadFromDatabase() {
        (new Thread() {
            public void run() {
                // The write lock is held for the whole load, so readers that arrive after it is
                // taken wait until every loaded entry is in the map.
                PrescanCache.cacheLock.writeLock().lock();

                try {
                    // loadAll has already dropped uninstalled packages. Entries reporting
                    // isValid() are written back with the current time as timestamp, and the rest
                    // are kept as stored.
                    Iterator iterator = PrescanCache.this.database.loadAll().iterator();

                    while (iterator.hasNext()) {
                        CacheEntry entry = (CacheEntry) iterator.next();
                        if (entry.isValid()) {
                            long now = System.currentTimeMillis() / 1000L;
                            entry = PrescanCache.this.database.insert(entry.pkg, entry.md5, entry.dexMd5, entry.certs, entry.status,
                                    now, entry.ttl);
                        }

                        PrescanCache.this.entries.put(entry.pkg, entry);
                    }
                } finally {
                    PrescanCache.cacheLock.writeLock().unlock();
                }

            }
        }).start();
    }

    public void evict(@NonNull String packageName) {
        cacheLock.writeLock().lock();

        try {
            // Removes the row and the map entry under one write lock; the package's key lock stays
            // in keyLocks.
            this.database.deleteByPackage(packageName);
            this.entries.remove(packageName);
        } finally {
            cacheLock.writeLock().unlock();
        }

    }

    /**
     * Returns at once; the scan runs later on the shared pool.
     */
    public void scanAsync(@NonNull String packageName, boolean keyLockAndQueryOnline) {
        executor.execute(new Runnable() {
            public void run() {
                PrescanCache.this.scan(packageName, keyLockAndQueryOnline);
            }
        });
    }

    public void scan(@NonNull String packageName, boolean keyLockAndQueryOnline) {
        ReentrantLock lock = this.getKeyLock(packageName);
        // tryLock skips the scan instead of waiting when another thread is already scanning this
        // package.
        if (lock.tryLock()) {
            CacheEntry entry = this.readEntry(packageName);
            // An existing entry is left alone when isClean() is true or the flag is false. Only a
            // missing entry, or a non-clean one with the flag set, is scanned.
            if (entry != null && (entry.isClean() || !keyLockAndQueryOnline)) {
                lock.unlock();
            } else {
                try {
                    FalxApkInfo info = this.parseApk(packageName);
                    if (info != null) {
                        this.queryCloud(packageName, info);
                        // The finally block still releases the lock on this return, on the return
                        // below and when parseApk yields null.
                        return;
                    }

                } catch (FalxParseNullResultException ex) {
                    ex.reportIfGotMd5(this.logger);
                    // A null parse result stores status -2 with ttl 3600. The md5 may be null if
                    // the file could not be hashed.
                    this.storeResult(ex.getApkPackageName(), ex.getApkMd5(),
                            null, null, -2, 3600L);
                    return;
                } catch (JSONException ex) {
                    this.logger.report(ex);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    public void clear() {
        cacheLock.writeLock().lock();

        try {
            // Table rows and map entries are removed together under one write lock.
            this.database.deleteAll();
            this.entries.clear();
        } finally {
            cacheLock.writeLock().unlock();
        }

        this.keyLocks.clear();
    }
}
