/*
 * Checks visited URLs, one at a time, against a local whitelist and then a cloud lookup.
 * checkOnChangeUrl queues a UrlCheckTask on a single-thread executor, which calls the synchronized
 * checkOnChangeUrlSync. That method normalises the URL, checks the license module, and either
 * reports a cached clean verdict from WhitelistDatabase or sends the URL to the cloud. A cloud
 * reply fills the passed ResultInfo, whitelists clean domains, and notifies the optional listener,
 * the event handler and a broadcast. initialize must run before getInstance.
 */
package com.lantavia.websecurity;

import android.content.Context;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.lantavia.websecurity.model.EventHandler;
import com.lantavia.websecurity.model.LicenseActivatorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import time.Clock;

public class WebSecurityTasks {

    private static final String TAG = "WebSecurityTasks";

    private static WebSecurityTasks mInstance;
    private Executor mThreadExecutor;
    /**
     * One shared verdict list, assigned directly to info.resultUrl on every whitelist hit.
     */
    private ArrayList<Integer> mResultCleanUrl;
    private WhitelistDatabase mDb;
    private Context mContext;
    private EventHandler mEventHandler;

    private WebSecurityTasks(Context context) {
        mContext = context;
        mDb = WhitelistDatabase.getInstance();
        mResultCleanUrl = Utils.getResultCleanUrl();
        // A single worker thread, so queued checks run in submission order and never overlap.
        mThreadExecutor = Executors.newSingleThreadExecutor();

        mEventHandler = new EventHandler();
    }

    /**
     * Clears the fields while holding the instance lock that checkOnChangeUrlSync also holds. A
     * running check therefore finishes first, and later ones see mDb null and return. Must follow
     * initialize, because synchronizing on a null instance throws NullPointerException.
     */
    public static void dispose() {
        WebSecurityTasks self = mInstance;

        synchronized (self) {
            self.mThreadExecutor = null;
            self.mResultCleanUrl = null;
            self.mDb = null;
            self.mContext = null;
            self.mEventHandler = null;
        }

        mInstance = null;
    }

    public static WebSecurityTasks getInstance() {
        if (mInstance == null) {
            throw new NotInitializedException("WebSecurityTasks has not been initialized");
        }

        return mInstance;
    }

    public static void initialize(Context context) {
        if (mInstance == null) {
            mInstance = new WebSecurityTasks(context);
        }
    }

    private class UrlCheckTask implements Runnable {
        private ResultInfo info;
        private IScannedUrlListener listener;

        UrlCheckTask(ResultInfo info, IScannedUrlListener listener) {
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void run() {
            checkOnChangeUrlSync(info, listener);
        }
    }

    /**
     * Returns the HTTP code, -2 when no response came back, or -3 when a 200 response has no
     * JSON-RPC body. The caller retries on another endpoint for any value other than 200.
     */
    private int makeWebSecurityRequest(final String sUrl, final ResultInfo info, IScannedUrlListener listener,
                                       final JSONObject requestData, final String endPoint) {
        final BdCloudComm comm = new BdCloudComm();

        final BdCloudCommResponse response = comm.request(endPoint, requestData);

        info.sUrl = sUrl;

        int resultConnection = -2;
        if (response != null) {
            resultConnection = response.getHttpResponseCode();
            info.resultConnection = resultConnection;

            if (resultConnection == 200) {
                final JSONObject jsonObjectResult = response.getJsonRpcResponse();

                if(jsonObjectResult == null) {
                    return -3;
                }

                final ArrayList<Integer> iResultUrl = Utils.getStatusUrl(jsonObjectResult);
                info.resultUrl = iResultUrl;

                info.categories = Utils.getCategoriesForUrl(jsonObjectResult);

                // Any verdict list containing URL_CLEAN counts as clean even if other codes are
                // present. For example, [1, 7] goes down this branch.
                if (iResultUrl.contains(WebSecurityStatus.URL_STATUS.URL_CLEAN)) {

                    // A missing "domain_grey" key reads as false, so the domain is whitelisted.
                    // The URL column gets a single space, so later lookups match the row through
                    // its domain.
                    final boolean domainGrey = jsonObjectResult.optBoolean("domain_grey");
                    if (!domainGrey) {
                        final String domain = Utils.getDomainFromUrl(sUrl);
                        // Categories are stored comma-joined; for example, ["news","sports"]
                        // becomes "news,sports". sendCleanURLFromDatabase splits them back.
                        mDb.insertUrlInWhiteList(" ", domain, TextUtils.join(",", info.categories), Clock.now());
                    }

                    if (listener != null) {
                        listener.onCleanUrl(sUrl);
                    }
                } else {

                    if (listener != null) {
                        listener.onDetectInfectedUrl(sUrl);
                    }

                    // URL_SPAM and URL_MALVERTISING still trigger onDetectInfectedUrl but are not
                    // in the forwarded set.
                    if(shouldSendToSecurityCenter(info.resultUrl)){
                        mEventHandler.sendToSecurityCenter(info);
                    }
                }

                mEventHandler.notifyEvent(info);
                Utils.sendBroadcast(mContext, info);
            }
        }
        return resultConnection;
    }

    /**
     * Builds a clean result from the local whitelist without a network call. If no row is found,
     * info.categories keeps whatever it already held.
     */
    private void sendCleanURLFromDatabase(final String sUrl, final ResultInfo info) {

        // get categories from DB local
        final String domain = Utils.getDomainFromUrl(sUrl);
        final String categoriesFromDB = mDb.getCategoriesForUrlOrDomain(sUrl, domain);
        if (categoriesFromDB != null) {
            info.categories = new ArrayList<>(Arrays.asList(TextUtils.split(categoriesFromDB, ",")));
        }

        info.resultConnection = 200;
        info.sUrl = sUrl;
        info.resultUrl = mResultCleanUrl;

        mEventHandler.notifyEvent(info);
        Utils.sendBroadcast(mContext, info);
    }

    private boolean shouldSendToSecurityCenter(final ArrayList<Integer> statusList){
        final List<Integer> treatThreats = Arrays.asList(
                WebSecurityStatus.URL_STATUS.URL_UNTRUSTED,
                WebSecurityStatus.URL_STATUS.URL_MALWARE,
                WebSecurityStatus.URL_STATUS.URL_PHISHING,
                WebSecurityStatus.URL_STATUS.URL_FRAUD,
                WebSecurityStatus.URL_STATUS.URL_MINER,
                WebSecurityStatus.URL_STATUS.URL_PUA
        );

        // Returns true on the first matching code. An empty list returns false.
        for(int i=0; i < statusList.size(); i++){
            if(treatThreats.contains(statusList.get(i))){
                return true;
            }
        }

        return false;
    }

    private void sincronSendUrlToCloud(final String urlToVerify, final ResultInfo info, IScannedUrlListener listener) {
        final JSONObject capsule = new JSONObject();
        try {
            capsule.put("url", urlToVerify);
            capsule.put("d", BDUtils.getDeviceId(mContext, true));
            capsule.put("pkg", info.browserPackageName);
        } catch (JSONException e) {
            BDUtils.logDebugError(null, "WebSecuritySDK - WebSecurityService$CheckingThread - doInBackground: " + e);
        }

        // The first endpoint is tried first. Any result other than 200, including -2 and -3,
        // triggers one call to the second endpoint, whose result is not checked.
        int resultConnection = makeWebSecurityRequest(urlToVerify, info, listener, capsule, "lambada/android/web_protect");
        if (resultConnection != 200) {
            makeWebSecurityRequest(urlToVerify, info, listener, capsule, "url/status");
        }
    }

    public void checkOnChangeUrl(ResultInfo info, IScannedUrlListener listener) {
        mThreadExecutor.execute(new UrlCheckTask(info, listener));
    }

    public synchronized void checkOnChangeUrlSync(ResultInfo info, IScannedUrlListener listener) {

        String urlToVerify = info.sUrl;
        // mDb is null once dispose has run.
        if (urlToVerify == null || mDb == null) {
            return;
        }

        // A null result from decoding ends the check with nothing reported.
        urlToVerify = Utils.decodeString(urlToVerify);
        if (urlToVerify == null) {
            return;
        }
        if (!Utils.isValidUrl(urlToVerify)) {
            urlToVerify = "http://" + urlToVerify;
        }

        BDUtils.logDebugDebug(TAG, "urlToVerify: " + info.sUrl);

        // When the module check fails, nothing is reported, not even to the listener.
        if (LicenseActivatorImpl.INSTANCE.moduleOK(32)) {
            final String domain = Utils.getDomainFromUrl(urlToVerify);

            BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: DOMENIU DIN URL : " + urlToVerify + " ESTE : " + domain);

            // A stale match is deleted inside isInWhiteList and counts as a miss, so that URL goes
            // to the cloud again.
            if (!mDb.isInWhiteList(urlToVerify, domain)) {
                BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: DE TRIMIS URL LA SCANARE: " + urlToVerify);
                sincronSendUrlToCloud(urlToVerify, info, listener);

            } else {
                BDUtils.logDebugDebug("WebSecurityService", "LOG_GEO: TRIMIT CLEAN DIN BAZA_DE_DATE: " + urlToVerify);
                sendCleanURLFromDatabase(urlToVerify, info);
                if (listener != null) {
                    listener.onCleanUrl(urlToVerify);
                }
            }
        }
    }
}
