/*
 * Process-wide singleton that checks links from alerts against a cloud service and hands finished
 * alerts on. Alerts enter through enqueueAlert into a background AlertCheckWorker, which calls
 * checkUrl for each link. checkUrl skips whitelisted domains, locks per link string with tryLock,
 * consults UrlCheckerCache, posts to the server, stores the result on the link and may submit
 * follow-up reports. A domain whitelist is loaded from shared preferences on its own thread and
 * saved on each change. SMS alerts whose check hit a connection error wait in recentAlerts until
 * flushPendingAlerts requeues them.
 */
package com.lantavia.zenlavex.velroro;

import android.content.SharedPreferences;
import android.util.Patterns;

import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;
import com.lantavia.zenlavex.alerts.data.LambadaSMSAlert;
import com.lantavia.zenlavex.alerts.data.LambadaZenlaVex;
import com.lantavia.zenlavex.alerts.data.urls.LambadaNotificationUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSmsUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialBrowserUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialMessageUrl;
import com.lantavia.zenlavex.alerts.data.urls.LambadaUrl;
import com.lantavia.zenlavex.service.ZenlaVexObserverLogic;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import app.device.AppStateManager;
import app.device.LinkExtractor;
import app.dispatch.CloudDispatcher;
import app.alerts.json.NotificationUrlPayload;
import app.alerts.json.SmsUrlPayload;
import app.alerts.json.SocialBrowserUrlPayload;
import app.alerts.json.SocialMessageUrlPayload;
import submit.AlertSubmitter;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import exemptions.ExemptionChecker;
import endpoints.ScanEndpoint;
import payload.UrlPayload;

import com.chilisecurity.security.R;

/**
 * Scam Alert URL Checker logic
 */
public class ZenlaVexChecker {

    private static ZenlaVexChecker instance;

    private final AppContext context;
    private final ErrorReporter logger;
    private final Logger idFactory;
    private final String logTag;
    private final UrlCheckerCache urlCache;
    private final CopyOnWriteArraySet<String> domainWhitelist;
    private final AppStateManager settings;
    private final AlertCheckWorker alertQueue;
    private final AlertSubmitter reporter;

    /**
     * One lock per link string, so two threads checking the same link do not both call the server.
     * Entries are removed only after the map holds more than 100.
     */
    private final ConcurrentHashMap<String, ReentrantLock> urlLocks = new ConcurrentHashMap<>();

    /**
     * Newest first, and kept to at most 101 entries by addRecentAlert.
     */
    private final ConcurrentLinkedDeque<LambadaZenlaVex> recentAlerts =
            new ConcurrentLinkedDeque<>();

    private ZenlaVexChecker(AppContext context) {
        this.context = context;
        this.logger = ErrorReporter.getInstance();
        this.idFactory = Logger.getInstance();
        this.logTag = idFactory.getTag(this);
        this.urlCache = new UrlCheckerCache(context, logger, idFactory);
        this.domainWhitelist = new CopyOnWriteArraySet<>();
        // Loads the saved whitelist off the constructing thread. Until that thread finishes,
        // isWhitelisted can miss saved domains.
        new Thread() {
            public void run() {
                SharedPreferences prefs =
                        ZenlaVexChecker.this.context.getPreferences("scam_alert_whitelisted_domains");
                ZenlaVexChecker.this.domainWhitelist.addAll(
                        prefs.getStringSet("DOMAINS_SET", new HashSet<>()));
            }
        }.start();
        this.settings = AppStateManager.getInstance();
        this.alertQueue = new AlertCheckWorker(context);
        this.reporter = new AlertSubmitter(context, logger, idFactory);
        NetworkAvailabilityCallback.register(context, this);
    }

    private void addRecentAlert(LambadaZenlaVex alert) {
        // One entry is dropped from the oldest end only when the size already exceeds 100. For
        // example, 101 entries lose one and gain one, so the deque never grows past 101.
        if (this.recentAlerts.size() > 100) {
            this.recentAlerts.pollLast();
        }
        // The alert is marked notified before it is parked, and later payloads read that flag
        // through isNotified.
        alert.markNotified();
        this.recentAlerts.offerFirst(alert);
    }

    /**
     * The payload type is chosen from the link's source type, and each cast relies on that type
     * matching the subclass that set it. Social UI types are tested first.
     */
    private UrlPayload createCheckTask(LambadaUrl url, LambadaZenlaVex parentAlert) {
        boolean isAlertNotified = parentAlert.isNotified();
        UrlPayload task;

        if (url.isSocialMessage()) {
            task =
                    new SocialMessageUrlPayload(
                            this.context, (LambadaSocialMessageUrl) url, isAlertNotified);
        } else if (url.isSms()) {
            task = new SmsUrlPayload(this.context, (LambadaSmsUrl) url, isAlertNotified);
        } else if (url.isNotification()) {
            task = new NotificationUrlPayload(this.context, (LambadaNotificationUrl) url, isAlertNotified);
        } else if (url.isSocialBrowser()) {
            task = new SocialBrowserUrlPayload(this.context, (LambadaSocialBrowserUrl) url, isAlertNotified);
        } else {
            ErrorReporter.getInstance().report(
                    new IllegalArgumentException("Unknown source"));
            // A null payload makes requestCheck return an empty result without any server call.
            return null;
        }
        return task;
    }

    public static synchronized ZenlaVexChecker getInstance(AppContext context) {
        if (instance == null) {
            instance = new ZenlaVexChecker(context);
        }
        return instance;
    }

    /**
     * Posts the payload with retries and turns the JSON reply into a response. A null reply
     * becomes a failed result, and InternetConnectionException propagates so checkUrl can mark
     * state 2.
     */
    private UrlCheckerResponse requestCheck(
            AppContext context, LambadaUrl url, LambadaZenlaVex parentAlert)
            throws InternetConnectionException {
        CloudDispatcher cloudManager =
                CloudDispatcher.getInstance(context, context.getString(R.string.scam_alert_server), true);

        UrlPayload task = createCheckTask(url, parentAlert);
        if (task == null) {
            return UrlCheckerResponse.empty();
        }
        JSONObject response = cloudManager.postJsonWithRetries(ScanEndpoint.URL_CHECK, task, false);
        return UrlCheckerResponse.fromJson(response);
    }

    /**
     * Returns true only when a report went out. The SMS path returns true without checking
     * submitSms, and social browser links fall through to false. Any exception is reported and
     * also gives false.
     */
    private boolean reportResult(LambadaUrl url, UrlCheckerResponse result, boolean alertNotified) {
        try {
            String urlId = result.getId();
            // An empty id means the server reply had no _id, since fromJson fills in an empty
            // string.
            if (urlId.isEmpty()) {
                this.logger.report(new NoSuchFieldException("_id"));
                return false;
            }
            if (url.isSms()) {
                this.reporter.submitSms((LambadaSmsUrl) url, urlId, alertNotified);
                return true;
            } else if (url.isNotification()) {
                return this.reporter.submitNotification(
                        (LambadaNotificationUrl) url, urlId, alertNotified);
            } else if (url.isSocialMessage()) {
                return this.reporter.submitSocialMessage(
                        (LambadaSocialMessageUrl) url, urlId, alertNotified);
            }
        } catch (Exception ex) {
            this.logger.report(ex);
        }
        return false;
    }

    /**
     * Same shape as reportResult, limited to SMS and notification links. It passes the sndnr flag
     * and whether the alert was already notified.
     */
    private boolean reportSmsAndNotification(
            LambadaUrl url, UrlCheckerResponse result, boolean sndnr, boolean userInitiated) {
        try {
            String urlId = result.getId();
            if (urlId.isEmpty()) {
                this.logger.report(new NoSuchFieldException("_id"));
                return false;
            }
            if (url.isSms()) {
                this.reporter.submitSmsWithFlags((LambadaSmsUrl) url, urlId, sndnr, userInitiated);
                return true;
            } else if (url.isNotification()) {
                return this.reporter.submitNotificationWithFlags(
                        (LambadaNotificationUrl) url, urlId, sndnr, userInitiated);
            }
        } catch (Exception ex) {
            this.logger.report(ex);
        }
        return false;
    }

    public void addWhitelistedDomain(String domain) {
        // Past 1000 domains the whole set is cleared before adding, so it restarts at one entry
        // instead of dropping only the oldest.
        if (this.domainWhitelist.size() > 1000) {
            this.domainWhitelist.clear();
        }
        this.domainWhitelist.add(domain);
        SharedPreferences.Editor editor =
                this.context.getPreferences("scam_alert_whitelisted_domains").edit();
        // The live set is handed to putStringSet, and apply writes it to storage in the
        // background.
        editor.putStringSet("DOMAINS_SET", this.domainWhitelist);
        editor.apply();
    }

    /**
     * Runs one link through the whitelist, the per-link lock, the cache, the server and reporting.
     * Results land on the link and its alert, not in a return value.
     */
    public void checkUrl(LambadaUrl url, LambadaZenlaVex parentAlert) {
        String newDomain =
                LinkExtractor.extractDomain(Patterns.WEB_URL, url.getUrl());

        // Whitelisted links get an empty status-0 result and never reach the server.
        if (isWhitelisted(newDomain)) {
            url.applyCheckResult(UrlCheckerResponse.empty(), parentAlert);
            return;
        }

        ReentrantLock l;
        // Get-or-create runs under the map's monitor, so two threads cannot install different
        // locks for the same link.
        synchronized (this.urlLocks) {
            l = this.urlLocks.get(url.getUrl());
            if (l == null) {
                l = new ReentrantLock();
                this.urlLocks.put(url.getUrl(), l);
            }
        }

        // If another thread is already checking this link string, this call returns at once and
        // leaves the link's scan state unchanged.
        if (!l.tryLock()) {
            return;
        }

        try {
            if (this.urlCache.checkCached(url, parentAlert)) {
                return;
            }

            UrlCheckerResponse checkResult;
            try {
                checkResult = requestCheck(context, url, parentAlert);
            } catch (InternetConnectionException ex) {
                // State 2 marks a connection error. The worker parks SMS alerts whose links end in
                // this state for a later retry.
                url.setScanState(2);
                return;
            }

            // A failed scan is neither applied nor cached, so the link keeps its earlier state.
            if (checkResult.isFailed()) {
                this.idFactory.warn(this.logTag, "Failed URL scan");
                return;
            }

            // A present ignore key whitelists the link's whole domain, so later links on that
            // domain skip the server.
            if (checkResult.isIgnored()) {
                if (newDomain != null) {
                    addWhitelistedDomain(newDomain);
                }
            }

            // Exempt links get the empty result on the link and the alert. The real server result
            // is still cached and still drives the reports below.
            if (!ExemptionChecker.getInstance(context).isExempt(url)) {
                url.applyCheckResult(checkResult, parentAlert);
            } else {
                url.applyCheckResult(UrlCheckerResponse.empty(), parentAlert);
            }
            this.urlCache.cacheResponse(url, checkResult);

            // The general report is sent only when the SMS/notification report was not sent
            boolean smsNotificationNotReported =
                    checkResult.isSndt() ?
                        !reportSmsAndNotification(
                                url, checkResult, checkResult.isSndnr(), parentAlert.isNotified()) : true;

            // If sndt is set and the SMS or notification report went out, no general report
            // follows. If sndt is unset, or that report returned false, a general report is sent
            // only when sndnr is set.
            if (smsNotificationNotReported) {
                if (checkResult.isSndnr()) {
                    reportResult(url, checkResult, parentAlert.isNotified());
                }
            }

        } finally {
            // The lock is released before the map is trimmed, and only this link's entry is
            // removed once more than 100 are held.
            l.unlock();
            if (this.urlLocks.size() > 100) {
                this.urlLocks.remove(url.getUrl());
            }
        }
    }

    public void clearWhitelist() {
        // Empties the in-memory set and removes the stored key, so a later load starts from
        // nothing.
        this.domainWhitelist.clear();
        SharedPreferences.Editor editor =
                this.context.getPreferences("scam_alert_whitelisted_domains").edit();
        editor.remove("DOMAINS_SET");
        editor.apply();
    }

    public boolean isWhitelisted(String domain) {
        return this.domainWhitelist.contains(domain);
    }

    public void enqueueAlert(LambadaZenlaVex alert) {
        this.alertQueue.add(alert);
    }

    /**
     * Re-queues the alerts that were set aside because their check could not reach the network.
     */
    void flushPendingAlerts() {
        // Drains from the newest end, so alerts are requeued in reverse order of parking.
        if (this.recentAlerts.isEmpty()) {
            return;
        }
        LambadaZenlaVex alert;
        while ((alert = this.recentAlerts.pollFirst()) != null) {
            this.alertQueue.add(alert);
        }
    }

    private class AlertCheckWorker extends ThreadedQueue<LambadaZenlaVex> {

        public AlertCheckWorker(AppContext context) {
            super(context, "AlertChecker", false,
                    10000,
                    300);
        }

        /**
         * Attaches server clustering data to an SMS alert at most once. It is skipped when the
         * alert is already clustered, when the link's state is not 0, or when there is no response
         * or no clustering data.
         */
        private void attachClustering(LambadaSMSAlert alert, LambadaUrl url) {
            if (alert.isClustered()) {
                return;
            }
            if (url.getScanState() != 0) {
                return;
            }
            UrlCheckerResponse response = url.getResponse();
            if (response == null) {
                return;
            }
            SmsClusteringResponse cluster = response.getSmsClustering();
            if (cluster == null) {
                return;
            }
            alert.setClusteringResponse(cluster);
        }

        @Override
        public void process(AppContext context, LambadaZenlaVex alert) {
            // Links are checked in order, and an exception from one check is reported without
            // stopping the rest.
            for (LambadaUrl url : alert.getUrls()) {
                try {
                    ZenlaVexChecker.this.checkUrl(url, alert);
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
                // Only alerts of type 0 get the parking check and the cast to LambadaSMSAlert
                // below.
                if (alert.getType() == 0) {
                    // A connection error on any link parks the whole alert and returns before
                    // dispatch. Later links wait until the alert is requeued and processed again.
                    if (2 == url.getScanState()) {
                        ZenlaVexChecker.this.addRecentAlert(alert);
                        return;
                    }
                    attachClustering((LambadaSMSAlert) alert, url);
                }
            }
            // Reached after every link has been tried, whether its check succeeded, failed, was
            // cached or was skipped.
            ZenlaVexObserverLogic.dispatchAlert(alert);
        }
    }
}
