package com.bd.android.connect.subscriptions;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.android.connect.devicemerge.DeviceMerger;
import com.bd.android.connect.login.ConnectAccountUtils;
import com.bd.android.connect.login.ConnectLoginManager;
import com.bd.android.connect.login.PdiUtils;
import com.bd.android.connect.push.PushIntents;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.bd.android.shared.eventbus.Events;
import com.bd.android.shared.scheduler.BDTaskScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.push.format.AppPreferences;
import licensing.LicensingManager;
import app.push.event.PushEventSender;
import com.chilisecurity.security.R;
import time.Clock;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton tracking per-app subscription status. Results go to SubscriptionStore,
 * license-change notifications and status listeners.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SubscriptionManager {

    static public final int INTEGER_ERROR = Integer.MIN_VALUE;
    // Integer.MIN_VALUE widened to long, so it equals INTEGER_ERROR stored in long fields.
    static public final long LONG_ERROR = Integer.MIN_VALUE;
    static public final int INTEGER_INFINITY = Integer.MAX_VALUE;

    protected static final String SUBS_LIFE_CYCLE_RECURRENT = "recurrent";

    protected static final int SUBS_VERSION_ENTERPRISE = 4;

    // The status stored for an app whose license data predates the stored status (kept after an
    // app update); like 2000 it lets getRemainingDays give the days of the stored license.
    static final int ACTIVE_AFTER_UPDATE = 2004;

    private static SubscriptionManager instance = null;
    private final String sourceId;
    private final String defaultAppName;
    private SubscriptionStorage subsStore = null;

    private EventReceiver eventReceiver = null;
    private android.content.Context context = null;
    private Set<OnStatusChangeListener> listeners = null;
    private ConcurrentMap<String, Boolean> renewFlags = null;
    private IntentFilter intentFilter = null;
    // Last status delivered to listeners, per app. It is seeded from the store at startup so an
    // unchanged first result is not re-announced.
    private Map<String, Integer> statusCache = new HashMap<>();

    // Runs requestCheck off the main thread. onPostExecute then runs on the main thread.
    class CheckTask extends AsyncTask<Void, Void, Integer> {
        private final ResultCallback callback;
        private final String appId;
        private final String serviceId;
        private final boolean notifyStatus;

        CheckTask(ResultCallback callback, String appId, String serviceId, boolean notifyStatus) {
            super();
            this.callback = callback;
            this.appId = appId;
            this.serviceId = serviceId;
            this.notifyStatus = notifyStatus;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return requestCheck(appId, serviceId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The callback gets every result. Listeners get it only with notifyStatus, and
            // setStatus still drops repeats.
            if (callback != null)
                callback.onCheckResult(result);

            if (notifyStatus) {
                SubscriptionManager.this.setStatus(appId, result);
            }

            SubscriptionManager.this.refreshDeviceMerge(appId);
        }
    }

    private SubscriptionManager(Context app, String sourceId) {
        context = app.getApplicationContext();

        this.sourceId = sourceId;

        if (listeners == null) {
            listeners = new HashSet<>();
        }

        if (renewFlags == null) {
            renewFlags = new ConcurrentHashMap<>();
        }

        // Must run before any check, because requestCheck reads the stored service id from it.
        AppPreferences.INSTANCE.init(app);

        if (subsStore == null) {
            subsStore = new SubscriptionStorage(app);
        }

        // The store is created above because registerAll reads its app ids. Registering also
        // requires ConnectLoginManager once any app id is stored.
        if (eventReceiver == null) {
            eventReceiver = new EventReceiver();
            intentFilter = new IntentFilter("com.lantavia.fcm.intent.RECEIVE");
            registerAll();
        }

        defaultAppName = app.getString(R.string.app_name);
        EventBus.getDefault().register(this);

        loadStatusCache();
    }

    private void loadStatusCache() {
        for (String appId: subsStore.getAppIds()) {
            statusCache.put(appId, subsStore.getStatus(appId));
        }
    }

    /**
     * Initialize Subscription Manager
     *
     * @param context  the current context
     * @param sourceId sourceId used to register for push events
     */
    public static void initialize(Context context, String sourceId) {
        // Not synchronized. The first call wins, and the sourceId of later calls is ignored.
        if (instance == null) {
            instance = new SubscriptionManager(context, sourceId);
        }
    }

    /**
     * Checks if manager is initialized.
     *
     * @return true if manager initializes, false otherwise
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    private boolean isCheckDue(String appId) {
        long recentCheck = subsStore.getLastCheckTime(appId);

        // abs also treats a clock moved backwards by more than 20 hours as due.
        boolean nextCheckDue = Math.abs(Clock.now() - recentCheck) > TimeUnit.HOURS.toMillis(20);

        return nextCheckDue;
    }

    private void notifyStatusChange(int oldRes, int newRes, String appId) {
        BDUtils.logDebugDebug(LicensingManager.class.getSimpleName(), "oldRes " + oldRes + " res " + newRes);

        if (oldRes == newRes) {
            return;
        }

        LicensingManager.notifyLicenseChanged(context, appId);
    }

    // Re-armed after every successful check reply. The 20-hour value matches the isCheckDue
    // threshold.
    private void schedulePeriodicCheck() {
        BDTaskScheduler.getInstance(context)
                .schedulePeriodicTask(
                        0,
                        "com.bd.connect.subscription.action.CHECK_SUBSCRIPTION",
                        null,
                        TimeUnit.HOURS.toSeconds(20),
                        TimeUnit.HOURS.toSeconds(10),
                        true,
                        false);
    }

    private void registerAll() {
        Set<String> appIds = subsStore.getAppIds();
        for (String appId : appIds) {
            if (TextUtils.isEmpty(appId)) {
                continue;
            }
            registerEventReceiver(appId);
        }
    }

    // Throws on an empty appId. Adds appId to the stored set, and drops the empty entry and the
    // partner-prefixed form. Example: partner "p", app "a" removes "p.p.a".
    private void registerEventReceiver(String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new NotInitializedException("setEventReceiver - appId cannot be null or empty");
        }

        intentFilter = PushIntents.INSTANCE.createPushFilter(
                ConnectLoginManager.requireInstance().getPartnerId(),
                appId
        );

        Set<String> appIds = subsStore.getAppIds();
        appIds.add(appId);

        String oldAppId = ConnectLoginManager.requireInstance().getPartnerId();
        oldAppId = oldAppId + "." + oldAppId + "." + appId;
        appIds.remove(oldAppId);
        appIds.remove("");

        subsStore.setAppIds(appIds);
        // unregister any previous registration before registering again
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);

        for (String storedAppId : appIds) {
            IntentFilter appFilter = PushIntents.INSTANCE.createPushFilter(
                    ConnectLoginManager.requireInstance().getPartnerId(),
                    storedAppId
            );
            LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, appFilter);
        }
    }

    // Listeners are called only when the status differs from the cached one or none is cached.
    private synchronized void setStatus(String appId, int newStatus) {
        if (statusCache != null) {
            Integer oldResult = statusCache.get(appId);
            if (oldResult != null && newStatus == oldResult) {
                // In this case, we have a result, but it is the same result as last time, so we can skip notifying the listeners
                return;
            } else {
                statusCache.put(appId, newStatus);
            }
        }

        for (OnStatusChangeListener l : listeners) {
            if (l != null) {
                l.onStatusChanged(newStatus, appId);
            }
        }
    }

    // A non-forced call goes to the network when a check is due or the end date has passed.
    // Otherwise it answers 2000 from cached data while days remain.
    private void checkWithCallback(boolean force, String serviceId, ResultCallback callback, String appId, boolean notifyStatus) {
        registerEventReceiver(appId);

        if (!force) {

            // Seconds despite the name, matching the end date unit. An unknown end date
            // (INTEGER_ERROR) is always smaller, so it forces a network check.
            long valueInDays = Calendar.getInstance().getTimeInMillis() / 1000;
            boolean onlyAsyncCheck = isCheckDue(appId) || getEndDate(appId) < valueInDays;

            if (onlyAsyncCheck) {
                new CheckTask(callback, appId, serviceId, notifyStatus).execute();
            } else {
                int remainingDays = getRemainingDays(appId);

                // getRemainingDays returns INTEGER_ERROR unless the stored status is 2000 or 2004,
                // which routes the call to a network check.
                if (remainingDays > 0) {
                    if (Boolean.TRUE.equals(renewFlags.get(appId)) || notifyStatus) {
                        // Renew flag is set. Notify status listeners with current status
                        if (!notifyStatus) {
                            renewFlags.put(appId, false);
                        }
                        setStatus(appId, 2000);
                    }

                    // Request and result are sent as positive to the user
                    if (callback != null) {
                        callback.onCheckResult(2000);
                    }

                    refreshDeviceMerge(appId);
                } else {
                    new CheckTask(callback, appId, serviceId, notifyStatus).execute();
                }
            }
        } else {
            new CheckTask(callback, appId, serviceId, notifyStatus).execute();
        }
    }

    private void refreshDeviceMerge(String appId){
        if (getBundleId(appId) != null) {
            DeviceMerger.getInstance().check(false);
        }
    }

    public synchronized void addListener(OnStatusChangeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }

        // register receivers for all stored apps
        registerAll();
    }

    public synchronized void removeListener(OnStatusChangeListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    // A true flag makes the next requestCheck forward its result to listeners, after which the
    // flag is cleared.
    public void setRenewFlag(boolean renew, String appId) {
        renewFlags.put(appId, renew);
    }

    /**
     * Retrieve subscription status
     *
     * @param appId for which to check the subscription status
     * @return the resulting status code
     */
    public int checkSubscription(String appId) {
        return requestCheck(appId, null);
    }

    // Blocking network call. Returns -158 when no PDI exists or no response arrives, the HTTP code
    // for a non-200, and otherwise a 2000-range status.
    public int requestCheck(String appId, String serviceId) {
        JSONObject pdi = PdiUtils.getPdi(appId);
        if (pdi == null) {
            return -158;
        }

        BDUtils.logDebugDebug("SubscriptionManager", "ACUM FAC REQUEST DE CHECK_SUBSCRIPTION");

        boolean isServiceIdEmpty = TextUtils.isEmpty(serviceId);

        if (isServiceIdEmpty) {
            // Falls back to the stored service id. The stored id is cleared after a reply only
            // when the caller passed its own.
            serviceId = AppPreferences.INSTANCE.getServiceId();
        }

        BdCloudComm connection = new BdCloudComm();
        BdCloudCommResponse response;
        JSONObject body = new JSONObject();
        try {
            body.put("format", "v4");
        } catch (JSONException e1) {
            if (BDUtils.debug) {
                e1.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(serviceId)) {
            try {
                body.put("service_id", serviceId);
            } catch (JSONException e) {
                if (BDUtils.debug) {
                    e.printStackTrace();
                }
            }
        }
        response = connection.request("connect/subscription", "check", body, pdi);

        int statusCode;
        int result = -158;

        if (response != null) {
            statusCode = response.getHttpResponseCode();
            if (statusCode == 200) {
                JSONObject replyJson = response.getResultResponse();

                if (replyJson != null) {
                    // This block runs only for a 200 reply with a parsed body.
                    schedulePeriodicCheck();
                    subsStore.updateLastCheckTime(appId);

                    if (!isServiceIdEmpty) {
                        AppPreferences.INSTANCE.clearServiceId();
                    }

                    new PushEventSender(context).registerGoogle(
                            sourceId,
                            ConnectLoginManager.requireInstance().getAppId(),
                            buildRequestPayload(appId),
                            null
                    );

                    int oldRes = subsStore.getStatus(appId);
                    // Success only for status 0. A missing status reads -1 and counts as failure.
                    boolean successResult = replyJson.optInt("status", -1) == 0;
                    if (successResult) {
                        result = 2000;
                        subsStore.setSubscriptionJson(appId, replyJson.toString());
                    } else {
                        String reason = replyJson.optString("reason");
                        long serverTime = replyJson.optLong("server_time");

                        // optLong returns 0 when server_time is missing, so 0 means absent.
                        if (serverTime != 0) {
                            subsStore.setServerTime(appId, serverTime);
                        }

                        // Unrecognized reasons map to 2001.
                        switch (reason) {
                            case "DEVICE_QUOTA_EXCEEDED":
                            case "NO_AVAILABLE_SLOTS":
                                result = 2003;
                                break;
                            case "NO_SUBSCRIPTION":
                                result = 2002;
                                break;
                            case "DUPLICATED_CHECK_REQUEST":
                                result = 2005;
                                break;
                            default:
                                result = 2001;
                                break;
                        }
                    }

                    // 2001 is neither stored nor notified, so the previous stored status stands.
                    if (result != 2001) {
                        // Compares against the stored status before it is overwritten below.
                        // Swapping these lines would suppress every notification.
                        notifyStatusChange(oldRes, result, appId);

                        subsStore.setStatus(appId, result);

                        // Clear the renew flag if it was set
                        if (Boolean.TRUE.equals(renewFlags.get(appId))) {
                            renewFlags.put(appId, false);
                            // Notify result to listeners only if the renew flag was set
                            setStatus(appId, result);
                        }
                    }

                }
            } else {
                result = statusCode;
            }
        }

        return result;
    }

    public static SubscriptionManager getInstance() {
        if (instance == null) {
            throw new NotInitializedException("Subscription Manager not initialized. Please call initialize(...) as early as possible in the lifetime of the Application.")
                    .report("loggedIn = " + ConnectAccountUtils.isLoggedIn());
        }

        return instance;
    }

    // Synchronous network check per app, so it must run off the main thread. Cached subscription
    // data is cleared first.
    public void refreshAll() {
        Set<String> appIds = subsStore.getAppIds();
        for (String appId : appIds) {
            if (TextUtils.isEmpty(appId)) {
                continue;
            }
            subsStore.setSubscriptionJson(appId, null);
            checkSubscription(appId);
            setStatus(appId, subsStore.getStatus(appId));
        }
    }

    /**
     * Sends a subscription check request in the background. The result is passed to the callback.
     *
     * @param force Force a check regardless of measures taken to reduce the number of subscription checks
     */
    public void checkAsync(boolean force, ResultCallback callback, String appId) {
        checkApps(force, null, callback, appId, false);
    }

    public void checkAsyncFrom(boolean force, String serviceId, ResultCallback callback, String appId) {
        checkApps(force, serviceId, callback, appId, false);
    }

    public void checkApps(boolean force, String serviceId, ResultCallback callback, String appId, boolean notifyStatus) {
        // CHECK ALL APPS
        if (TextUtils.isEmpty(appId)) {
            Set<String> appIds = subsStore.getAppIds();
            for (String appIdOne : appIds) {
                if(TextUtils.isEmpty(appIdOne)){
                    continue;
                }
                checkWithCallback(force, serviceId, callback, appIdOne, notifyStatus);
            }
        } else {
            // CHECK specific app
            checkWithCallback(force, serviceId, callback, appId, notifyStatus);
        }
    }

    /**
     * Retrieves the date when the current subscription expires.
     *
     * @return the date when the subscription expires.
     * If the subscription is recurrent, a date set in the future will be returned
     */
    public Date getExpiryDate(String appId) {
        // A recurrent expiry gives a date Integer.MAX_VALUE seconds after the epoch. INTEGER_ERROR
        // gives a date before the epoch.
        long expiryTimestamp = TimeUnit.SECONDS.toMillis(subsStore.getSubscription(appId).getExpiry());
        return new Date(expiryTimestamp);
    }

    /**
     * Retrieves the number of days left until the subscription expiration.
     *
     * @return the number of days left until the subscription expires. Integer.MIN_VALUE will be returned if the subscription cannot be validated
     * If the subscription is recurrent, Integer.MAX_VALUE will be returned, indicating that the current subscription is unlimited
     */
    public int getRemainingDays(String appId) {
        int days = subsStore.getSubscription(appId).getRemainingDays();

        int response = subsStore.getStatus(appId);

        // Zero or negative values, including INTEGER_ERROR, pass through. Positive days are
        // returned only with status 2000 or 2004.
        if (days <= 0 || response == 2000 || response == 2004) {
            return days;
        }

        return INTEGER_ERROR;
    }

    /**
     * Retrieves the number of total days between the start of and the subscription expiration date.
     *
     * @return the number of days sold (days between start of and the subscription expiration date)
     */
    public int getValidityDays(String appId) {
        return subsStore.getSubscription(appId).getTotalDays();
    }

    /**
     * Retrieves the end date of the subscription.
     *
     * @return the end date value.
     * If the subscription is recurrent, Integer.MAX_VALUE will be returned, indicating that the current subscription is unlimited
     */
    public long getEndDate(String appId) {
        return subsStore.getSubscription(appId).getEndDate();
    }

    /**
     * Retrieves the last modification date of the subscription. More granular than expiry date.
     *
     * @return the last modification value.
     */
    public long getLastUpdate(String appId) {
        return subsStore.getSubscription(appId).getLastUpdate();
    }

    /**
     * Defines if the subscription for this app product is time limited or unlimited
     *
     * @return the life cycle of the subscription, e.g. "recurrent"
     */
    public String getLifeCycle(String appId) {
        return subsStore.getSubscription(appId).getLifeCycle();
    }

    /**
     * Retrieves the name of the subscription bundle plan for this app
     *
     * @return plan name bundle or null
     */
    public String getPlanName(String appId) {
        return subsStore.getSubscription(appId).getPlanName();
    }

    /**
     * Retrieves the serviceId of general subscription
     *
     * @return serviceId bundle or null
     */
    public String getServiceId(String appId) {
        return subsStore.getSubscription(appId).getServiceId();
    }

    /**
     * Retrieves the number of total slots assigned for the subscription.
     *
     * @return number of total slots assigned.
     */
    public int getSlots(String appId) {
        return subsStore.getSubscription(appId).getSlots();
    }

    /**
     * Retrieves the level of subscription for this app product
     *
     * @return the level, or null if the status is not OK or no app params exist
     */
    public String getLevel(String appId) {
        if (2000 != subsStore.getStatus(appId) || !hasAppParams(appId)) {
            return null;
        }
        return subsStore.getSubscription(appId).getAppParams().level;
    }

    /**
     * Retrieves the number of devices with an active subscription.
     *
     * @return number of devices with an active subscription, or 2002 if it is not known.
     */
    public int getDeviceCount(String appId) {
        int devices = subsStore.getSubscription(appId).getDeviceCount();
        // An unknown count is reported as 2002.
        return devices == Integer.MIN_VALUE ? 2002 : devices;
    }

    /**
     * Retrieves the type of subscription
     */
    public String getType(String appId) {
        return subsStore.getSubscription(appId).getType();
    }

    /**
     * Retrieves a value indicating a app's parameters exist, such as device count or level. Note - this does not
     * guarantee that either or any of these exist, merely that a bundle around an app was retrieved
     *
     * @return true if app parameters were retrieved
     */
    public Boolean hasAppParams(String appId) {
        return subsStore.getSubscription(appId).getAppParams() != null;
    }

    /**
     * Retrieves the number of slots assigned for an app that are in active state.
     *
     * @return number of active slots.
     */
    public int getActiveSlots(String appId) {
        return subsStore.getSubscription(appId).getActiveSlots();
    }

    public Set<String> getAppIds() {
        return subsStore.getAppIds();
    }

    public Boolean isAutoRenew(String appId) {
        Subscription.Metadata metadata = subsStore.getSubscription(appId).getMetadata();

        if (metadata == null) {
            return null;
        }

        return metadata.autoRenew;
    }

    public int getBillingCycle(String appId) {
        if (subsStore.getSubscription(appId).getMetadata() == null) {
            return INTEGER_ERROR;
        }

        return subsStore.getSubscription(appId).getMetadata().billingCycle;
    }

    public long getBillingDate(String appId) {
        if (subsStore.getSubscription(appId).getMetadata() == null) {
            return LONG_ERROR;
        }

        return subsStore.getSubscription(appId).getMetadata().billingDate;
    }

    public String getFriendlyName(String appId) {
        return subsStore.getSubscription(appId).getFriendlyName();
    }

    public String getBundleId(String appId) {
        return subsStore.getSubscription(appId).getBundleId();
    }

    public String getCommercialId(String appId) {
        return subsStore.getSubscription(appId).getCommercialId();
    }

    public int getCountable(String appId) {
        return subsStore.getSubscription(appId).getCountable();
    }

    public List<String> getFeatures(String appId) {
        return subsStore.getSubscription(appId).getFeatures();
    }

    // region interface OnStatusChangeListener
    public interface OnStatusChangeListener {
        /*Called whenever a status change is received*/
        void onStatusChanged(int status, String appId);

    }

    // Clears only the stored subscription JSON, not statuses. It iterates a copy of the app id
    // set.
    private void checkAsyncInternal() {
        Set<String> appIds = new HashSet<>(subsStore.getAppIds());
        for (String appId : appIds) {
            // clear the stored subscription data
            subsStore.setSubscriptionJson(appId, null);
        }
    }

    // Also drops every listener, so listeners must be added again after logout. The instance stays
    // registered on the EventBus.
    private void clearState() {
        if (!listeners.isEmpty())
            listeners.clear();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);

        subsStore.clear();

        statusCache.clear();
    }

    // endregion

    // region interface ResultCallback

    public interface ResultCallback {
        void onCheckResult(int result);
    }

    // endregion

    private JSONObject buildRequestPayload(String appId) {
        String deviceId = ConnectAccountUtils.getDeviceId();
        // No payload is built without a device id. The app id is then omitted by putOpt when null.
        if (deviceId == null) {
            return null;
        }

        JSONObject payload = null;
        try {
            JSONObject o = new JSONObject();
            o.putOpt("device_id", deviceId);
            o.putOpt("app_id", appId);

            payload = o;
        } catch (JSONException e) {
            // ignore
        }
        return payload;
    }

    // region EventBus

    @SuppressWarnings("unused")
    @Subscribe
    public void onInvalidCredentials(Events.InvalidCredentials event) {
        BDUtils.logDebugDebug("EVENTBUS", "SubscriptionManager received Invalid Credentials event");

        // Keeps listeners and statuses, but stops periodic checks and push handling until a
        // receiver is registered again.
        checkAsyncInternal();

        BDTaskScheduler.getInstance(context).cancelPeriodicTask("com.bd.connect.subscription.action.CHECK_SUBSCRIPTION");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onLogout(Events.Logout event) {
        BDUtils.logDebugDebug("EVENTBUS", "SubscriptionManager received Logout event");

        BDTaskScheduler.getInstance(context).cancelPeriodicTask("com.bd.connect.subscription.action.CHECK_SUBSCRIPTION");
        checkAsyncInternal();
        AppPreferences.INSTANCE.clearServiceId();

        // Runs last. It unregisters the receiver and empties the store, including app ids.
        clearState();
    }

    // endregion

    // region observers of one app

    // Each observer with the listener that passes it its app's changes only.
    private final Map<OnStatusChangeListener, OnStatusChangeListener> appObservers = new HashMap<>();

    /** Adds a status listener that hears the changes of the given app only. */
    public synchronized void addObserver(final String appId, final OnStatusChangeListener observer) {
        if (appObservers.containsKey(observer)) {
            return;
        }
        OnStatusChangeListener forApp = (status, changedAppId) -> {
            if (appId.equals(changedAppId)) {
                observer.onStatusChanged(status, changedAppId);
            }
        };
        appObservers.put(observer, forApp);
        addListener(forApp);
    }

    public synchronized void removeObserver(String appId, OnStatusChangeListener observer) {
        OnStatusChangeListener forApp = appObservers.remove(observer);
        if (forApp != null) {
            removeListener(forApp);
        }
    }

    /** The last check found no free slot for this device (2003). */
    public boolean isNoSlots(String appId) {
        return subsStore.getStatus(appId) == 2003;
    }

    /** The subscription's format version (4: enterprise, slots count devices). */
    public int getSubsVersion(String appId) {
        return subsStore.getSubscription(appId).getSubsVersion();
    }

    /** The subscription is a small-office (SOHO) bundle. */
    public boolean isSohoProduct(String appId) {
        String bundleId = getBundleId(appId);
        return bundleId != null && bundleId.endsWith("soho");
    }

    // endregion

    // region activation codes

    /**
     * Redeems an activation code for the app through the cloud's redeem (app.subscription2): only
     * checked (a dry run) or applied; answers the redeem's result code. Blocks on the network.
     */
    public int applyActivationCode(String code, String appId, boolean dryRun) {
        return app.subscription2.SubscriptionRedeemerKt.redeem(code, appId,
                dryRun ? app.subscription2.RedeemBehaviour.Silent.INSTANCE : app.subscription2.RedeemAction.Initial.INSTANCE, null);
    }

    // endregion

}
