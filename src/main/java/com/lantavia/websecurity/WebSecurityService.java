/*
 * Watches installed browsers' bookmark and history providers and passes the newest visited URL to
 * WebSecurityTasks. A START_WEB_SECURITY intent purges expired whitelist rows and registers one
 * HistoryObserver per installed browser package. Observers are tracked in mListObserverHistory, so
 * repeated starts do not register the same package twice. On each provider change, the observer
 * checks the gates, queries that browser's URIs and queues the latest URL on the tasks executor.
 * stopThread unregisters every observer and nulls the shared resolver that observers read, so a
 * change arriving afterwards is dropped.
 */
package com.lantavia.websecurity;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.bd.android.shared.BDUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import time.Clock;

public class WebSecurityService extends Service {

    /**
     * Index 1 of this array is "url", which is what HISTORY_PROJECTION_URL_INDEX points at. The
     * array and the index must be changed together.
     */
    private static final String[] HISTORY_PROJECTION = new String[]{"_id", "url", "visits", "date", "bookmark", "title", "favicon", "thumbnail", "touch_icon", "user_entered"};
    private static final int HISTORY_PROJECTION_URL_INDEX = 1;

    private ContentResolver mResolver = null;
    /**
     * Keyed by browser package and holding at most one observer per package. It is emptied only by
     * stopThread.
     */
    private ConcurrentHashMap<String, HistoryObserver> mListObserverHistory = null;

    private WebSecuritySettings mSettings = null;
    private WebSecurityTasks mTasks;

    protected Process mLogcatProc = null;
    private Thread mThreadLogCat = null;

    private void restartThread() {
        stopThread();
        startHistoryObserver();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSettings = WebSecuritySettings.getInstance(this);
        mTasks = WebSecurityTasks.getInstance();
        // Sized to the number of known browser packages, which is the most observers the map can
        // hold.
        mListObserverHistory = new ConcurrentHashMap<>(BrowserUris.urisByPackage.size());
    }

    private void startHistoryObserver() {
        mResolver = getContentResolver();

        for (Map.Entry<String, Uri[]> entry : BrowserUris.urisByPackage.entrySet()) {
            String browserPackage = entry.getKey();

            // Browsers not installed now are skipped. A later START_WEB_SECURITY command runs this
            // loop again and can register them then.
            if (!Utils.isBrowserInstalled(this, browserPackage)) {
                continue;
            }

            Uri[] browserUris = entry.getValue();

            HistoryObserver o = mListObserverHistory.get(browserPackage);
            if (o == null) {
                BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: MA INREGISTREZ CU OBSERVER PTR PACKAGE: " + browserPackage);
                o = new HistoryObserver(browserPackage);

                for (Uri uri : browserUris) {
                    // The true flag makes changes to rows beneath the URI, not just the URI
                    // itself, fire onChange.
                    mResolver.registerContentObserver(uri, true, o);
                }

                mListObserverHistory.put(browserPackage, o);
            }
        }
    }

    private void stopThread() {
        if (mThreadLogCat != null) {
            mThreadLogCat.interrupt();
            mThreadLogCat = null;
        }

        if (mLogcatProc != null) {
            mLogcatProc.destroy();
            mLogcatProc = null;
        }

        // mResolver is non-null only after startHistoryObserver has run. Nulling it also makes any
        // later onChange return early through getResolver.
        if (mResolver != null) {
            BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: UNREGISTER OBSERVER");
            for (HistoryObserver o : mListObserverHistory.values()) {
                mResolver.unregisterContentObserver(o);
            }
            mListObserverHistory.clear();
            mResolver = null;
        }
    }

    @Override
    public void onDestroy() {

        // While protection is still on, the service asks to be started again with
        // START_WEB_SECURITY right after tearing down, so the observers get registered again.
        if (WebSecurity.isInitialized() && WebSecurity.getInstance().getWebSecurityStatus()) {
            stopThread();

            Intent intent = new Intent(this, WebSecurityService.class);
            intent.setAction("START_WEB_SECURITY");
            startService(intent);
        } else {
            super.onDestroy();
            stopThread();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or a missing action gives nothing to act on, so the service stops and asks
        // not to be recreated.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        if (action.equals("START_WEB_SECURITY")) {
            WhitelistDatabase.getInstance().removeExpiredEntries();
            startHistoryObserver();
        }

        // Every non-null action, including unknown ones, reaches here. The system then redelivers
        // the last intent if the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    private class HistoryObserver extends ContentObserver {
        String browserPackage;

        HistoryObserver(String browserPackage) {
            // With a null handler, onChange is dispatched on a binder thread rather than a looper
            // thread.
            super(null);
            this.browserPackage = browserPackage;
        }

        @Override
        public void onChange(boolean selfChange) {
            // If either gate fails, the whole service stops, not only this observer.
            if (!Utils.canStart(WebSecurityService.this)) {
                stopSelf();
                return;
            }

            if (!getSettings(WebSecurityService.this).isWebSecurityEnabled()) {
                stopSelf();
                return;
            }

            Uri[] browserUris = BrowserUris.urisByPackage.get(browserPackage);
            ResultInfo info = new ResultInfo();
            info.browserPackageName = browserPackage;

            ContentResolver resolver = getResolver(WebSecurityService.this);
            if (resolver == null) {
                return;
            }

            // check the most recent entry of the first browser uri that can be queried
            for (Uri uri : browserUris) {
                // Only rows dated before now are returned, sorted ascending by date, so moveToLast
                // lands on the most recent one. A null cursor falls through to the next URI.
                Cursor c = resolver.query(uri, getHistoryProjection(), "date < " + Clock.now(), null, "date");
                if (c == null) {
                    continue;
                }

                // An empty result still closes the cursor and breaks, so once one query succeeds
                // no further URI for this browser is tried.
                if (c.getCount() > 0 && c.moveToLast()) {
                    final String sUrl = c.getString(HISTORY_PROJECTION_URL_INDEX);
                    info.sUrl = sUrl;
                    getTasks(WebSecurityService.this).checkOnChangeUrl(info, null);
                }

                c.close();
                break;
            }
        }

    }

    /**
     * Read by HistoryObserver; returns null once stopThread has run.
     */
    static ContentResolver getResolver(WebSecurityService webSecurityService) {
        return webSecurityService.mResolver;
    }

    static WebSecuritySettings getSettings(WebSecurityService webSecurityService) {
        return webSecurityService.mSettings;
    }

    static WebSecurityTasks getTasks(WebSecurityService webSecurityService) {
        return webSecurityService.mTasks;
    }

    static String[] getHistoryProjection() {
        return HISTORY_PROJECTION;
    }

}
