/*
 * Builds a status request about the device, posts it to the lambada server and hands the reply to
 * ControlStage.applyRemoteConfig. sendIfAllowed is the gate: it checks the network, takes the lock
 * without waiting, checks the time since the last successful reply, and only then builds and posts
 * the JSON. sendAsync runs the same gate on a new thread and ignores the too-soon exception.
 * lastSendTime is static and shared by every instance, while forceNextSend belongs to one instance
 * and starts true, so that instance's first send skips the interval check.
 */
package cloud;

import com.chilisecurity.security.R;

import android.os.SystemClock;

import com.bd.android.shared.BDUtils;
import com.lantavia.lambada.velroro.NotEnoughTimePassedException;
import com.lantavia.lambada.cs.CleanState;
import com.lantavia.lambada.service.LambadaObserverLogic;
import com.lantavia.lambada.shared.velroro.InternetConnectionException;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.screen.ScreenMonitor;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import accessibility.AccessibilityMonitor;
import accessibility.ScanConfig;
import app.clean.ControlStage;
import app.device.AppStateManager;
import app.dispatch.CloudDispatcher;
import app.dispatch.ReportChannel;
import app.gplay.GPlayMonitor;
import appinfo.AppVersion;
import util.PermissionUtils;
import reporting.ErrorReporter;
import app.evrovio.Logger;

public class CloudRequestSender {
    private final AppContext appContext;
    /**
     * Used only with tryLock, so a second caller returns at once instead of queueing a duplicate
     * request.
     */
    private final ReentrantLock lock;
    private final ErrorReporter errorReporter;
    private final Logger logger;
    private final String tag;

    private final ControlStage controlStage;

    /**
     * SystemClock.elapsedRealtime of the last successful reply, or 0 before any, and it also feeds
     * the scan config as the event timeout.
     */
    private static long lastSendTime;
    /**
     * Cleared only after a non-null reply, so failed attempts keep bypassing the interval check.
     */
    private boolean forceNextSend;



    CloudRequestSender(AppContext appContext, ControlStage controlStage) {
        lock = new ReentrantLock();

        errorReporter = ErrorReporter.getInstance();
        logger = Logger.getInstance();
        tag = logger.getTag(this);

        this.appContext = appContext;
        this.controlStage = controlStage;

        forceNextSend = true;
    }

    /**
     * If the permission lookup fails, the error is reported and the "mp" key is left out. A
     * JSONException stops filling at that key, and the partly filled object is still returned and
     * posted.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        String[] permissions = null;
        try {
            permissions = PermissionUtils.getPermissions(appContext);
        } catch (Exception e) {
            errorReporter.report(e);
        }

        try {
            json.put("s", ReportChannel.CONTROL.getId());
            json.put("d", AppStateManager.getInstance().getDeviceIdMd5());
            json.put("v", AppVersion.getVersion());
            json.put("cs", true);
            json.put("sendingDisabled", controlStage.isCleanStateActive());

            CleanState cleanState = CleanState.getInstance(appContext);

            json.put("inCleanState", cleanState.isCleanState());
            json.put("cmac", cleanState.getCacheSize());

            json.put("bx_scan", controlStage.isBxScanEnabled());
            json.put("bx_alert", LambadaObserverLogic.getInstance(appContext).isBehaviorEnabled());

            json.put("gplay_scan", GPlayMonitor.isEnabled());

            ScanConfig scanConfig = buildRequestInfo();
            AccessibilityMonitor accessibilityMonitor = AccessibilityMonitor.getInstance();
            // The acc_mf and acc_ever_mf keys are added only when true and never sent as false.
            if (accessibilityMonitor.checkMalfunction(scanConfig)) {
                json.put("acc_mf", true);
            }
            if (accessibilityMonitor.hasMalfunctioned(appContext)) {
                json.put("acc_ever_mf", true);
            }

            if (permissions != null) {
                JSONArray permissionsJson = new JSONArray();
                for (int i = 0; i < permissions.length; i++) {
                    // Strips the 19-character "android.permission." prefix, so
                    // "android.permission.CAMERA" is sent as "CAMERA", while other names are sent
                    // whole.
                    permissionsJson.put(permissions[i].startsWith("android.permission.") ? permissions[i].substring(19) : permissions[i]);
                }
                json.put("mp", permissionsJson);
            }

            json.put("min", controlStage.getMinActivationState().getHash());
            json.put("max", controlStage.getMaxActivationState().getHash());
        } catch (JSONException e) {
            errorReporter.report(e);
        }

        return json;
    }

    /**
     * Null screen timings become 0, and the static lastSendTime is passed along as the event
     * timeout.
     */
    private ScanConfig buildRequestInfo() {
        ScreenMonitor screenMonitor = ScreenMonitor.getInstance(appContext);

        Long windowMs = screenMonitor.getTimeSinceUnlock();
        Long retryDelayMs = screenMonitor.getTimeSinceScreenOff();

        ScanConfig.Builder requestInfoBuilder = new ScanConfig.Builder(appContext);

        return requestInfoBuilder.setWindowMs(windowMs != null ? windowMs : 0)
                .setRetryDelay((retryDelayMs != null) ? retryDelayMs : 0)
                .setEventTimeout(lastSendTime)
                .build();
    }

    /**
     * Allows a send after 75% of the interval. For example, with an interval of 60000 ms and a
     * last send at 100000, a call at 146000 gives a difference of 46000, which is over 45000, so
     * it is allowed, while at 145000 the difference equals 45000 and the call is refused.
     */
    private boolean isIntervalElapsed(long now, long interval) {
        if (forceNextSend) {
            return true;
        } else {
            return now - lastSendTime > interval * 0.75;
        }
    }

    /**
     * On a null reply or a connection error, nothing changes, so the next call is neither
     * throttled nor taken off the forced path by this attempt.
     */
    private void post(JSONObject request) {
        CloudDispatcher dispatcher = CloudDispatcher.getInstance(appContext, appContext.getString(R.string.lambada_server), isCloudEnabled());
        try {

            logger.info(tag, "Sending request");
            JSONObject response = dispatcher.postBytes("lambada", request.toString().getBytes());
            if (response == null) {
                logger.error(tag, "Failed decoding response");
                return;
            }
            logger.info(tag, "Received response");

            forceNextSend = false;

            controlStage.applyRemoteConfig(response);

            // Updated only after the remote config has been applied, and this value gates the next
            // interval check.
            lastSendTime = SystemClock.elapsedRealtime();
        } catch (InternetConnectionException e) {
            logger.error(tag, "No internet, couldn't send request");
        }
    }

    /**
     * Returns true on every call, so both senders always ask the dispatcher for the cloud-enabled
     * variant.
     */
    public static boolean isCloudEnabled() {
        return true;
    }

    /**
     * Starts a new thread on each call, and a too-soon refusal ends that thread without any log.
     */
    void sendAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendIfAllowed();
                } catch (NotEnoughTimePassedException ex) {}
            }
        })).start();
    }

    void sendIfAllowed() throws NotEnoughTimePassedException {
        if (!BDUtils.isNetworkConnected(appContext)) {
            logger.error(tag, "No internet, won't send request");
            return;
        }

        // The lock is tried only after the network check, so calls made while offline never
        // contend for it.
        if (!lock.tryLock()) {
            return;
        }

        try {
            long currentTime = SystemClock.elapsedRealtime();
            long interval = controlStage.getControlStagePeriod();
            if (!isIntervalElapsed(currentTime, interval)) {
                // The remaining time is computed from the full interval, not 75% of it. With an
                // interval of 60000, a last send at 100000 and a call at 120000, the exception
                // carries 40000.
                long nextSendTime = lastSendTime + interval;

                throw new NotEnoughTimePassedException(nextSendTime - currentTime, interval);
            }

            JSONObject requestJson = buildRequestJson();
            post(requestJson);
        } finally {
            lock.unlock();
        }
    }
}
