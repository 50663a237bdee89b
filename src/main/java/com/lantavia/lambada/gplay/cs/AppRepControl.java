/*
 * Collects a reputation report and posts it, compressed, to the app reputation server, then feeds
 * the reply to ReputationConfig. The report holds the device id hash, app and Play Store versions,
 * accessibility state, screen size and density, pending hit hashes and three counters. Hits added
 * through addHit are kept in SharedPreferences and removed only after a non-null reply. sendReport
 * gates each report on network, a non-blocking lock and a twelve-hour interval, and throws
 * GooglePlayTooEarlyException with the remaining wait.
 */
package com.lantavia.lambada.gplay.cs;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Pair;

import accessibility.AccessibilityMonitor;


import app.dispatch.CloudDispatcher;

import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;
import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;

import app.device.AppStateManager;

import app.evrovio.Logger;

import app.gplay.PlayStoreInfo;

import reporting.ErrorReporter;

import reputation.ReputationConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRepControl {
    /**
     * Static elapsedRealtime of the last non-null reply; together with firstRun it decides whether
     * sendReport may post again.
     */
    private static  long lastRunTime = 0;
    private static AppRepControl instance;
    private final AppContext appContext;
    private final ReputationConfig reputationConfig;
    private final ErrorReporter crashReporter;
    private final Logger logTagFactory;
    /**
     * Hits and counters use separate locks, so addHit and setCounters do not block each other.
     */
    private final Object hitsLock = new Object();
    private final Object countersLock = new Object();
    private final ReentrantLock runLock = new ReentrantLock();
    private HashSet<String> hits;
    private Long comHits;
    private Long devHits;
    private Long labHits;

    /**
     * Skips the interval check for this instance's first report; cleared after sendPayload
     * returns, even if the reply was null.
     */
    private boolean firstRun;

    private static String logTag = Logger.getInstance().getTag(AppRepControl.class);

    private AppRepControl(AppContext context) {
        appContext = context;
        reputationConfig = ReputationConfig.getInstance(context);
        crashReporter = ErrorReporter.getInstance();
        logTagFactory = Logger.getInstance();
        logTag = logTagFactory.getTag(AppRepControl.class);

        firstRun = true;

        comHits = 0L;
        devHits = 0L;
        labHits = 0L;

        String hitsSetKeyName = "app_rep_hits_set_to_send";
        SharedPreferences hitsPrefs = context.getPreferences(hitsSetKeyName);
        final HashSet<String> defaultHits = new HashSet<>();
        hits = loadHits(hitsPrefs, "HITS_SET", defaultHits);
    }

    private JSONObject buildPayload() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("d", AppStateManager.getInstance().getDeviceIdMd5());
            jsonObject.put("v", BDUtils.getVersionCode(AppContext.requireInstance()));
            jsonObject.put("gpv", PlayStoreInfo.getInstance(appContext).getVersionCode());
            jsonObject.put("cs", true);
            jsonObject.put("acc", AccessibilityMonitor.getInstance().isActive());

            Pair<Integer, Integer> screenSize = AppContext.requireInstance().getScreenSize();
            // A null screen size is sent as 0 by 0.
            int width = screenSize != null? screenSize.first : 0;
            int height = screenSize != null? screenSize.second : 0;
            int dens = AppContext.requireInstance().getDisplayDensity();

            jsonObject.put("w", width);
            jsonObject.put("h", height);
            jsonObject.put("den", dens);

            synchronized (hitsLock) {
                // An empty set leaves out the "hits" key, so removeSentHits later receives null
                // and does nothing.
                if (!hits.isEmpty()) {
                    JSONArray array = new JSONArray();
                    for (String s : hits) {
                        array.put(s);
                    }
                    jsonObject.put("hits", array);
                }
            }

            // Hits stay stored until the server responds; sendPayload then removes the ones sent.

            synchronized (countersLock) {
                jsonObject.put("com_h", comHits);
                jsonObject.put("dev_h", devHits);
                jsonObject.put("lab_h", labHits);
            }
        } catch (JSONException e) {
            // A JSONException leaves a partly filled payload, which is still sent.
            crashReporter.report(e);
        }

        return jsonObject;
    }

    /**
     * Writes the hits back so the persisted copy matches memory. Called under hitsLock.
     */
    private void saveHits() {
        String hitsSetKeyName = "app_rep_hits_set_to_send";
        SharedPreferences prefs = this.appContext.getPreferences(hitsSetKeyName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("HITS_SET", hits);
        editor.apply();
    }

    public static AppRepControl getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new AppRepControl(appContext);
        }
        return instance;
    }

    /**
     * Copies the stored set so later adds and removes work on a private set; any failure is
     * reported and the empty default is used.
     */
    private HashSet<String> loadHits(SharedPreferences hitsPrefs, String hits_set, final HashSet<String> default_hits) {
        try {
            final Set<String> filteredSet = hitsPrefs.getStringSet(hits_set, default_hits);
            return new HashSet<>(filteredSet);
        } catch (Exception e) {
            crashReporter.report(e);
        }

        return default_hits;
    }

    private void sendPayload(JSONObject payload) {
        CloudDispatcher dispatcher = CloudDispatcher.getInstance(appContext,
                appContext.getString(R.string.app_reputation_server),
                isEnabled());

        JSONObject response;
        String TASK_URI = "lambada_app_rep_control";

        try {
            response = dispatcher.postBytesCompressed(TASK_URI, payload.toString().getBytes(), false);
            // A null reply leaves the config, lastRunTime and the stored hits unchanged.
            if (response == null) return;
            reputationConfig.update(response);
            lastRunTime = SystemClock.elapsedRealtime();
            // Removes only the hashes that were in the payload, so hits added while the request
            // was in flight stay queued.
            removeSentHits(payload.optJSONArray("hits"));
        } catch (InternetConnectionException e) {
            return;
        }
    }

    public static boolean isEnabled() {
        return true;
    }

    private void removeSentHits(JSONArray sent) {
        if (sent == null) return;
        synchronized (hitsLock) {
            for (int i = 0; i < sent.length(); i++) {
                hits.remove(sent.optString(i));
            }
            saveHits();
        }
    }

    /**
     * Each hit is written to preferences at once; a repeated hash is kept only once.
     */
    public synchronized void addHit(String appHash) {
        synchronized (hitsLock) {
            this.hits.add(appHash);
            saveHits();
        }
    }

    void sendReport() throws GooglePlayTooEarlyException {
        if (!BDUtils.isNetworkConnected(appContext)) return;

        // A concurrent caller returns at once instead of waiting for the running report.
        if (!runLock.tryLock()) return;

        try {
            long currentTime = SystemClock.elapsedRealtime();
            // at most one report every 12 hours
            if (!firstRun && currentTime - lastRunTime <= 43200000L) {
                throw new GooglePlayTooEarlyException(lastRunTime + 43200000L - currentTime, 43200000L);
            }

            sendPayload(buildPayload());
            firstRun = false;
        } finally {
            runLock.unlock();
        }

    }

    /**
     * Replaces the counters rather than adding to them; the next report sends these values.
     */
    public synchronized void setCounters(long comHits, long devHits, long labHits) {
        synchronized (countersLock) {
            this.comHits = comHits;
            this.devHits = devHits;
            this.labHits = labHits;
        }
    }
}
