package com.lantavia.websecurity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.bd.android.shared.config.IConfigListener;
import com.bd.android.shared.crash.ICrashReporter;
import com.bd.android.shared.repos.IWebSecurityRepoUpdater;
import com.lantavia.websecurity.accessibility.AccessibilityListener;
import com.lantavia.websecurity.accessibility.AccessibilityUtils;
import com.lantavia.websecurity.accessibility.BrowserDescription;
import com.lantavia.websecurity.model.LicenseActivatorImpl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import time.Clock;

/**
 * Core class that exposes the public API of the Web Security SDK.      <br/>
 * <p>
 * Enables or disables Web Security, either through Accessibility or <br/>
 * through the Web Security service. <br/> <br/>
 * Maintains a local whitelist of URLs (which will be skipped from scanning) <br/>
 * </p>
 * Features: <br/>
 * *Scan the URLs manually using the cloud
 */
public class WebSecurity implements IConfigListener {
    private static final String TAG = WebSecurity.class.getSimpleName();
    private static ICrashReporter mCrashReporter = null;
    private static WebSecurity mInstance = null;
    private Context mCntxt = null;
    private IResponseWebSecurity mResponseCallback = null;
    private WhitelistDatabase mDb = null;
    private IWebSecurityRepoUpdater mUpdater = null;

    // object used for handling accessibility listening
    private AccessibilityListener mAccessibilityListener = null;

    /**
     * Order matters: the whitelist is opened and pruned first, and tasks and AccessibilityUtils
     * are initialized before update(), because start/stop call useAccessibility, which reads
     * AccessibilityUtils.
     */
    private WebSecurity(Context cntxt, ICrashReporter crashReporter,
                        IWebSecurityRepoUpdater repoUpdater) {
        mCntxt = cntxt;
        WebSecurity.mCrashReporter = crashReporter;
        mUpdater = repoUpdater;

        WhitelistDatabase.initialize(mCntxt);

        mDb = WhitelistDatabase.getInstance();
        mDb.removeExpiredEntries();

        // initialize service tasks objects
        WebSecurityTasks.initialize(mCntxt);

        mAccessibilityListener = new AccessibilityListener(cntxt);

        // initialize AccessibilityUtils
        AccessibilityUtils.initialize(mCntxt);

        // Telling the repo listening to Web Security status: if it is on or off
        if (null != mUpdater) {
            // The updater hears the current status before update() runs; update() then reports it
            // again through setWebSecurityStatus.
            mUpdater.updateStatus(getWebSecurityStatus());
        }

        // depending on webSecurityStatus preference will start Accessibility
        // watching or the Web Security service
        update();
    }

    /**
     * Method that disposes of all Web Security objects and tasks, uninitializing
     * it.
     *
     * WebSecurity and tasks should be initialized again to be used
     */
    public static void dispose() {

        // Throws NullPointerException if not initialized. Disabling must come before clearing
        // mCntxt, since setWebSecurityStatus does nothing without a context. It also stores the
        // setting as off, so a later initialize starts disabled.
        WebSecurity.mInstance.setWebSecurityStatus(false);

        WebSecurity.mInstance.mCntxt = null;
        WebSecurity.mCrashReporter = null;
        WebSecurity.mInstance.mUpdater = null;
        WebSecurity.mInstance.mDb = null;
        WebSecurity.mInstance.mAccessibilityListener = null;

        WebSecurityTasks.dispose();

        WebSecurity.mInstance = null;
    }

    public static ICrashReporter getCrashReporter() { return mCrashReporter; }

    /**
     * Throws NotInitializedException instead of returning null.
     */
    public static synchronized WebSecurity getInstance() {
        if (mInstance == null) {
            throw new NotInitializedException(
                    "WebSecuritySDK was called in a receiver while WebSecurity hasn't been yet initialized. "
                            + "This should be fixed in your code. Either the call to WebSecurity.initialize() is missing, or "
                            + "it happens too late. It should be called before service is started, generally in your "
                            + "Application onCreate method");
        }
        return mInstance;
    }

    public static synchronized void initialize(Context context) {
        initialize(context, null, null);
    }

    /**
     * Only the first call builds the instance; later calls ignore all their arguments, including a
     * different crash reporter or updater.
     */
    public static synchronized void initialize(Context context, ICrashReporter crashReporter, IWebSecurityRepoUpdater repoUpdater) {
        if (mInstance == null)
            mInstance = new WebSecurity(context, crashReporter, repoUpdater);
    }

    public static boolean isInitialized() {
        return mInstance != null;
    }

    /**
     * Accessibility or service mode is decided at call time, so the matching stop must see the
     * same useAccessibility value to reach the same mechanism.
     */
    private void start() {
        if (useAccessibility()) {
            mAccessibilityListener.startWatching();
        } else {
            Intent intent = new Intent(mCntxt, WebSecurityService.class);
            intent.setAction("START_WEB_SECURITY");
            mCntxt.startService(intent);
        }
    }

    private void stop() {
        if (useAccessibility()) {
            mAccessibilityListener.stopWatching();
        } else {
            Intent intent = new Intent(mCntxt, WebSecurityService.class);
            mCntxt.stopService(intent);
        }
    }
    public IResponseWebSecurity GetResponseCallback() {
        return mResponseCallback;
    }

    public void SetResponseCallback(IResponseWebSecurity responseCallback) {
        mResponseCallback = responseCallback;
    }

    /**
     * Clears all entries from the whitelist database
     */
    public void clearWhitelist() {
        mDb.clearAll();
    }

    /**
     * Returns the list of the supported browsers
     *
     * @return list of BrowserDescription
     */
    public List<BrowserDescription> getSupportedBrowsers() {
        return AccessibilityUtils.getInstance(mCntxt).getSupportedBrowsers();
    }

    /**
     * Check if WebSecurity is or not enabled
     *
     * @return true if Web Security is enabled, false otherwise
     */
    public boolean getWebSecurityStatus() {
        // After dispose the context is null, so this reports false.
        if(mCntxt == null)
            return false;

        // Both the license module check and the stored setting must be true.
        return LicenseActivatorImpl.INSTANCE.moduleOK(32) && WebSecuritySettings.getInstance(mCntxt).isWebSecurityEnabled();
    }

    /**
     * Adds an url to the whitelist
     *
     * @param url The URL to be added
     */
    public void insertUrlInWhiteList(String url) {
        // Stores the full URL with a single space as domain and null categories; the scan task
        // stores the reverse, a space as URL and the real domain.
        mDb.insertUrlInWhiteList(url, " ", null, Clock.now());
    }

    /**
     * Method that scans the url for malicious content. After cloud response,
     * the callback is being called
     *
     * @param url            The URL to be scanned
     * @param responseObject object implementing callback interface that will
     *                       receive the asynchronous response
     */
    public void scanUrl(String url, IResponseWebSecurity responseObject) {
        String fullUrlFormat = url;
        if (!Utils.isValidUrl(url)) {
            fullUrlFormat = "http://" + url;
        }
        new CheckingTask(responseObject).execute(fullUrlFormat);
    }

    /**
     * Method that enables/disables Web Security
     *
     * @param enable true for enabled, false for disabled
     */
    public void setWebSecurityStatus(boolean enable) {
        // Does nothing after dispose.
        if(mCntxt == null)
            return;

        if (enable)
            start();
        else
            stop();

        if (null != mUpdater) {
            mUpdater.updateStatus(enable);
        }

        // The setting is stored after start/stop and the updater call, so an exception there
        // leaves it unchanged.
        WebSecuritySettings.getInstance(mCntxt).setWebSecurityEnabled(enable);

    }

    /**
     * Checks if changes of the URL scanning should be announced
     *
     * @return true if changes are announced, false otherwise
     */
    public boolean shouldAnnounceChanges() {
        return AccessibilityUtils.getInstance(mCntxt).shouldAnnounceChanges();
    }

    @Override
    public void update() {
        // When enabled, stop runs before start so the mechanism restarts in the current mode; when
        // disabled, only stop runs.
        boolean enabled = getWebSecurityStatus();
        if (enabled) {
            stop();
        }

        setWebSecurityStatus(enabled);
    }

    public boolean useAccessibility() {
        return AccessibilityUtils.getInstance(mCntxt).useAccessibility();
    }

    private class CheckingTask extends AsyncTask<String, Object, ResultInfo> {
        private IResponseWebSecurity responseCallback = null;
        CheckingTask(IResponseWebSecurity responseObject) {
            responseCallback = responseObject;
        }

        @Override
        protected ResultInfo doInBackground(String... params) {

            // resultConnection codes: -1000 for a null link, the CanStartSDK code when it is not
            // 200, -108 with no cloud response, -109 with no JSON body, otherwise the HTTP code.
            // resultUrl stays null on these early returns.
            String suspectLink = params[0];
            ResultInfo urlObj = new ResultInfo();

            if (suspectLink == null) {
                urlObj.resultConnection = -1000;
                return urlObj;
            }

            int code = LicenseActivatorImpl.INSTANCE.CanStartSDK();
            if (200 != code) {
                urlObj.resultConnection = code;
                return urlObj;
            }

            try {
                if (Utils.isValidUrl(suspectLink)) {

                    String domain = Utils.getDomainFromUrl(suspectLink);
                    BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: DOMENIU DIN URL : " + suspectLink + " ESTE : " + domain);

                    // A match on either the full link or its domain skips the cloud request.
                    boolean isWhitelisted = getDatabase(WebSecurity.this).isInWhiteList(suspectLink, domain);
                    if (!isWhitelisted) {
                        BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: DE TRIMIS URL LA SCANARE: " + suspectLink);

                        JSONObject json = new JSONObject();
                        json.putOpt("url", suspectLink);

                        BdCloudComm bdCloudComm = new BdCloudComm();
                        BdCloudCommResponse resultConn = bdCloudComm.request("url/status", json);
                        urlObj.sUrl = suspectLink;
                        if (resultConn == null) {
                            urlObj.resultConnection = -108;
                            return urlObj;
                        }

                        urlObj.resultConnection = resultConn.getHttpResponseCode();

                        if (urlObj.resultConnection != 200) {
                            return urlObj;
                        }

                        JSONObject response = resultConn.getJsonRpcResponse();
                        if(response == null){
                            urlObj.resultConnection = -109;
                            return urlObj;
                        }

                        urlObj.resultUrl = Utils.getStatusUrl(response);
                        urlObj.categories = Utils.getCategoriesForUrl(response);
                        // clean domains that are not grey are added to the whitelist
                        if (urlObj.resultUrl.contains(1)) {
                            if (!response.optBoolean("domain_grey")) {
                                String dom = Utils.getDomainFromUrl(suspectLink);
                                getDatabase(WebSecurity.this).insertUrlInWhiteList(" ", dom,
                                        TextUtils.join(",", urlObj.categories), Clock.now());
                            }
                        }
                    } else {
                        // A whitelist hit is reported as clean with code 200 and null categories.
                        BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: TRIMIT CLEAN DIN BAZA_DE_DATE: " + suspectLink);
                        urlObj.sUrl = suspectLink;
                        urlObj.resultUrl = Utils.getResultCleanUrl();
                        urlObj.resultConnection = 200;
                    }
                }
            } catch (JSONException e) {
                // On JSONException the partly filled result is still returned and delivered.
                BDUtils.logDebugError(getTag(), "WebSecuritySDK - WebSecurity$CheckingThread - doInBackground: " + Log.getStackTraceString(e));
            }

            return urlObj;
        }

        @Override
        protected void onPostExecute(ResultInfo result) {
            // Runs on the main thread.
            responseCallback.ResponseWebSecurity(result);
        }
    }

    static String getTag(){
        return TAG;
    }

    static WhitelistDatabase getDatabase(WebSecurity ws){
        // Returns null after dispose.
        return ws.mDb;
    }
}
