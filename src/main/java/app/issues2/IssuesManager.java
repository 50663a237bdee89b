/*
 * Keeps a local set of issue ids in step with a cloud issues service and persists that set as JSON
 * in app settings. A single instance, created by init and removed by dispose, loads the cached set
 * at construction, registers a local broadcast receiver and subscribes to EventBus. addIssue and
 * removeIssue change the set before sending one id, and undo the change unless the reply is HTTP
 * 200 with status 0 or 1. syncIssues recomputes the whole set from device state and replaces the
 * server list. When offline they schedule a background sync instead, which onInternetOn runs once
 * connectivity returns.
 */
package app.issues2;

import android.content.Context;
import android.content.IntentFilter;

import app.attrs.AppServices;
import app.cloud2.CloudResponse;
import app.issues.IssueRecord;
import app.issues.IssuesClient;
import app.malware.MalwareDatabase;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.security.AppConfig;
import com.lantavia.security.issues.IssuesEventReceiver;
import com.lantavia.websecurity.WebSecurity;
import com.google.gson.Gson;

import common.ScanComponents;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sync.InternetOnEvent;
import sync.SyncScheduler;

public final class IssuesManager {

    public static final Companion Companion = new Companion();

    /**
     * Gson type for Set<Integer>, used both to parse and to write the cached ids.
     */
    private final Type listType;
    private IssuesClient cloudIssues;
    private final Context context;
    /**
     * Ids believed present on the server; changed before each request, restored by the reply
     * handlers on failure, and reassigned when the cache is read in the current format.
     */
    private Set<Integer> issueIds;
    /**
     * Static so dispose can unregister it; each construction replaces it.
     */
    private static IssuesEventReceiver receiver;
    /**
     * True while a background sync is pending, so scheduleSyncToCloud schedules only once; cleared
     * by onInternetOn and clearIssues.
     */
    private boolean syncScheduled;
    /**
     * Set by init and nulled by dispose; getInstance returns null outside that window.
     */
    private static IssuesManager INSTANCE;

    /**
     * Function called to add an issue to the list of current issues
     *
     * @param issueId - the key of the issue being added
     */
    public final void addIssue(final int issueId) {

        // Before onboarding finishes the id is dropped, not queued.
        if (!AppServices.getSettings().isOnboardingCompleted()) {
            BDUtils.logInfo("IssuesManager", "onboarding is not completed. ignore adding the issue");

            return;
        }

        // Membership includes ids whose add request is still in flight, because they are inserted
        // before the reply.
        if (issueIds.contains(issueId)) {
            BDUtils.logInfo("IssuesManager", "won't add the same issue multiple times, ignoring.");
            return;
        }
        // Offline, this id is not remembered; only a full sync is scheduled, which rebuilds the
        // list from device state.
        if (!BDUtils.isNetworkConnected(context)) {
            scheduleSyncToCloud();
            return;
        }

        IssueRecord issueEntry = buildIssueEntry(issueId);

        // Inserted before the request so a repeated call is ignored while it runs; onIssueAdded
        // removes it again on failure.
        issueIds.add(issueId);
        cloudIssues.addIssues(CollectionsKt.listOf(issueEntry), response -> onIssueAdded(IssuesManager.this, issueId, response));
    }

    /**
     * Success needs HTTP 200 and a status of 0 or 1, since IntRange includes both ends; status 2,
     * another code or a null result object all remove the id again. A result without a status key
     * makes getInt throw a JSONException, which is rethrown unchecked.
     */
    private static final void onIssueAdded(IssuesManager manager, int issueId,
            CloudResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                IntRange range = new IntRange(0, 1);
                Integer status;
                JSONObject result = response.getResultObject();
                if (result != null) {
                    status = result.getInt("status");
                } else {
                    status = null;
                }

                if (status != null && range.contains(status)) {
                    // Only a confirmed add is persisted.
                    manager.saveIssuesToCache();
                    return;
                }
            }

            manager.issueIds.remove(issueId);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private final void loadIssuesFromCache() {

        // The version is written before migrating, so later calls take the current-format branch.
        if (AppServices.getSettings().getIssuesVersion() != 2) {

            AppServices.getSettings().setIssuesVersion(2);

            loadOldIssues();

        } else {
            String issuesFromCache = AppServices.getSettings().getIssuesCache();

            if (issuesFromCache != null && issuesFromCache.length() != 0) {
                // Replaces the in-memory set with the parsed cache; a null or empty cache keeps
                // the set already in memory.
                this.issueIds = new Gson().fromJson(issuesFromCache, this.listType);
            }
        }
    }

    /**
     * Resetting syncScheduled lets the next offline call schedule again; the null cache is later
     * read as empty.
     */
    private final void clearIssues() {
        this.syncScheduled = false;
        this.issueIds.clear();
        AppServices.getSettings().setIssuesCache(null);
    }

    private final IssueRecord buildIssueEntry(int issueId) {
        // Ids 1 and 4 get priority 1, every other id 0; e.g. id 3 gets 0.
        int priority = issueId == 1 || issueId == 4 ? 1 : 0;

        return new IssueRecord(issueId, priority, 1, new JSONArray());
    }

    /**
     * Reads the cache as the older map keyed by issue id, adds its keys to issueIds and rewrites
     * the cache as the id set, discarding the record values. An empty cache changes nothing.
     */
    public final void loadOldIssues() {
        Type oldListType = new IssueMapToken().getType();

        final HashMap<Integer, IssueRecord> oldIssues = new HashMap<>();

        String oldIssuesFromCache = AppServices.getSettings().getIssuesCache();

        if (oldIssuesFromCache != null && oldIssuesFromCache.length() != 0) {

            HashMap<Integer, IssueRecord> oldIssuesList = new Gson().fromJson(oldIssuesFromCache, oldListType);

            for (Integer issueId : oldIssuesList.keySet()) {
                this.issueIds.add(issueId);
            }
            saveIssuesToCache();
        }

    }

    @Subscribe
    public final void onInternetOn(InternetOnEvent event) {

        BDUtils.logInfo("IssuesManager", "onInternetOn");

        if (syncScheduled) {

            // Cleared first so that if syncIssues finds the network down again,
            // scheduleSyncToCloud can schedule anew.
            syncScheduled = false;
            // The pending background job is cancelled because the sync now runs directly.
            SyncScheduler.INSTANCE.cancel(this.context, false);
            this.syncIssues();
        }
    }

    /**
     * Function called to remove an issue to the list of current issues
     *
     * @param issueId - the key of the issue being removed
     */
    public final void removeIssue(final int issueId) {
        // Only ids in the set are sent for removal, including ones whose add is still in flight.
        if (!issueIds.contains(issueId)) {
            BDUtils.logInfo("IssuesManager", "won't remove unknown issue");
            return;
        }
        if (!BDUtils.isNetworkConnected(context)) {
            scheduleSyncToCloud();
            return;
        }
        // Removed before the request; onIssueRemoved puts it back unless the reply confirms.
        issueIds.remove(issueId);
        cloudIssues.removeIssues(CollectionsKt.listOf(issueId), response -> onIssueRemoved(IssuesManager.this,
                issueId, response));
    }

    /**
     * Function called to overwrite the list of all current issues
     */
    public final void syncIssues() {
        if (!BDUtils.isNetworkConnected(context)) {
            scheduleSyncToCloud();
            return;
        }
        // Reloads the cache so the comparison below runs against the persisted set.
        loadIssuesFromCache();
        // Insertion-ordered, so the request lists ids as added: 3, then 4, then 1 or 2.
        final Set<Integer> listIssues = new LinkedHashSet<>();

        MalwareDatabase malwareDatabase = MalwareDatabase.getInstance();

        // -1 when no database instance exists, which, like 0, adds no id.
        int countMalware = malwareDatabase != null ? malwareDatabase.countMalware() : -1;

        if (countMalware > 0) {
            listIssues.add(3);
        }

        if (!ScanComponents.getInstance(this.context).isAvailable()) {
            listIssues.add(4);
        }

        boolean accessibilityEnabled = BdAccessibilityService.isAccessibilitySettingsOn(this.context);

        WebSecurity webSecuritySdk = WebSecurity.getInstance();

        boolean webSecurityEnabled = webSecuritySdk.getWebSecurityStatus();

        boolean isLinkedAccount = AppServices.getSettings().isLinkedAccount();

        // Trace: web status on, SDK using accessibility, accessibility off in settings, linked
        // account gives id 2; the same but not linked gives id 1; web status off gives id 1
        // regardless of the account; accessibility already on or unused by the SDK gives neither.
        if (webSecurityEnabled) {

            WebSecurity sdk = WebSecurity.getInstance();

            boolean serviceRunning = sdk.useAccessibility();

            if (serviceRunning && !accessibilityEnabled) {

                if (isLinkedAccount) {

                    listIssues.add(2);

                } else {

                    listIssues.add(1);
                }
            }

        } else {

            listIssues.add(1);
        }


        // No request when the computed ids match the ones tracked locally.
        if (this.issueIds.equals(listIssues)) {
            return;
        }


        ArrayList<IssueRecord> issuesList = new ArrayList<>();

        for (Integer issueId : listIssues) {

            IssueRecord record = buildIssueEntry(issueId);

            issuesList.add(record);
        }

        // Sends the full computed list; onSyncResult adopts it locally only on status 0.
        this.cloudIssues.setIssues(issuesList, response -> onSyncResult(listIssues, IssuesManager.this, response));
    }

    public static final class Companion {

        /**
         * Clears the set and cache, unregisters the receiver and the EventBus subscription, then
         * drops the instance; with no instance it only sets INSTANCE to null.
         */
        public final void dispose() {
            final IssuesManager manager = IssuesManager.INSTANCE;
            if (manager != null) {
                BDUtils.logInfo("IssuesManager", "IssuesManager -> dispose event");
                manager.clearIssues();
                LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(manager.context);

                localBroadcast.unregisterReceiver(IssuesManager.receiver);
                EventBus.getDefault().unregister(manager);
            }

            IssuesManager.INSTANCE = null;
        }

        private Companion() {
        }

        public final IssuesManager getInstance() {
            return IssuesManager.INSTANCE;
        }

        public final void init(final Context context) {

            if (IssuesManager.INSTANCE == null) {

                synchronized (this) {

                    // Second check inside the lock, so a caller that waited sees the instance the
                    // first caller made and does not replace it.
                    if (IssuesManager.INSTANCE == null) {
                        IssuesManager.INSTANCE = new IssuesManager(context);
                    }
                }
            }
        }
    }

    public static final IssuesManager getInstance() {
        return Companion.getInstance();
    }

    public static final void init(Context context) {
        Companion.init(context);
    }

    /**
     * Same success rule as onIssueAdded; on any other reply the id is added back so the set still
     * lists it.
     */
    private static final void onIssueRemoved(IssuesManager manager, int issueId,
            CloudResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                IntRange range = new IntRange(0, 1);
                Integer status;
                JSONObject result = response.getResultObject();
                if (result != null) {
                    status = result.getInt("status");
                } else {
                    status = null;
                }

                if (status != null && range.contains(status)) {
                    manager.saveIssuesToCache();
                    return;
                }
            }

            manager.issueIds.add(issueId);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Accepts only HTTP 200 with status 0; any other reply leaves the set and cache unchanged, so
     * the next syncIssues compares against the old set and sends again. An empty list clears the
     * set, resets syncScheduled and nulls the cache; otherwise the set takes the computed ids in
     * order and is saved.
     */
    private static final void onSyncResult(Set<Integer> listIssues, IssuesManager manager,
            CloudResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                JSONObject result = response.getResultObject();
                if (result != null && result.getInt("status") == 0) {
                    if (listIssues.isEmpty()) {
                        manager.clearIssues();
                    } else {
                        manager.issueIds.clear();

                        for (Integer issueId : listIssues) {
                            manager.issueIds.add(issueId);
                        }

                        manager.saveIssuesToCache();
                    }
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private final void scheduleSyncToCloud() {
        BDUtils.logInfo("IssuesManager", "scheduleSyncToCloud");
        // The flag keeps repeated offline calls from scheduling more than one job.
        if (!this.syncScheduled) {
            SyncScheduler.INSTANCE.schedule(context);
            this.syncScheduled = true;
        }
    }

    private final void saveIssuesToCache() {
        AppServices.getSettings().setIssuesCache((new Gson()).toJson(this.issueIds, this.listType));
    }

    private final void registerReceiver() {
        receiver = new IssuesEventReceiver();
        // Matches the given action, the custom data scheme and the configured app id as host; a
        // null port in addDataAuthority matches any port.
        IntentFilter filter = new IntentFilter("com.lantavia.fcm.intent.RECEIVE");
        filter.addDataScheme("bdpush");
        String appId = AppConfig.connectAppId;
        filter.addDataAuthority(appId, null);

        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this.context);

        localBroadcast.registerReceiver(receiver, filter);
    }

    private IssuesManager(Context context) {
        this.context = context;
        String appId = AppConfig.connectAppId;
        // listType and an empty issueIds must exist before loadIssuesFromCache, which parses with
        // listType and, when migrating, adds to issueIds; EventBus registration comes last so
        // onInternetOn cannot reach a half-built manager.
        this.cloudIssues = new IssuesClient(appId);
        this.issueIds = new LinkedHashSet<>();

        this.listType = new IssueIdSetToken().getType();

        this.registerReceiver();
        this.loadIssuesFromCache();
        EventBus.getDefault().register(this);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the checked exception propagates unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
