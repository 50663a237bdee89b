/*
 * Connects a scan screen to ScanBackgroundService. Scans are started and stopped with intents to
 * the service. Progress and results come back as broadcasts, which two receivers turn into
 * ScanRange values on scanResults. Those receivers are registered only while scanResults has
 * observers, and becoming observed also binds the service once to post the current state. A result
 * that arrives soon after the last progress update is held back until MIN_SCAN_DURATION has passed
 * since that update, and cancelScan can deliver such a held result early. The switch getters and
 * setters keep statusStore, ProtectionSettings and three LiveData values in step.
 */
package app.detection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.bd.android.shared.SharedUtils;
import com.lantavia.android.common.scanner.services.ScanBackgroundService;
import com.lantavia.scanner.Scanner;

import common.Preconditions;
import app.common.ScanComponents;
import app.common.ScanSettings;
import app.geometry.IntPair;
import livedata.EventLiveData;

import java.lang.ref.WeakReference;

public class ScanControllerImpl implements ScanController {
    private static final String TAG = "d";
/**Constants for scan controller*/
    private static final int SCAN_INIT = 128;
    /**
     * Shares the value 8 with SMART_SCAN_OFF, so observers of scanResults receive the same number
     * for both.
     */
    private static final int SCAN_MALWARE_FOUND = 8;
    /**
     * Shares the value 2 with SCAN_UPDATE_IN_PROGRESS.
     */
    private static final int SCAN_RUNNING = 2;
    private static final int SMART_SCAN_OFF = 8;
    /**
     * Only a weak reference is kept, and every use calls get() again.
     */
    private WeakReference<Context> contextRef;

    private static final int SCAN_NO_THREATS_FOUND = 4;

    /**
     * intimates failure.
     **/
    private static final int SCAN_NO_NET = 16;

    /**
     * the scan was cancelled
     **/
    private static final int SCAN_CANCELLED = 32;
    /**
     * The main output. The constructor builds it with onActive() and onInactive() hooks that
     * register the broadcast receivers and bind the service.
     */
    private EventLiveData<ScanRange> scanResults;
//progress of a running scan
    private static final int SCAN_UPDATE_IN_PROGRESS = 2;

    /**
     * Progress of the last broadcast whose action was not 3. It is reused in the placeholder
     * update posted while a result is held back, and reset to 0 after each result and on cancel.
     */
    private int lastProgress = 0;

    private static final int RTP_OFF = 1;
// number of milliseconds that should at least pass from the actual scanning inorder to have a nice animation at the end in the client
    private static final int MIN_SCAN_DURATION = 4250;
    private static final int PROTECTION_ON = 4;
    /**
     * Both receivers are recreated on every onActive() and unregistered in onInactive().
     */
    private ScanResultReceiver resultReceiver;
    private ScanProgressReceiver progressReceiver;
    private ScanSettings statusStore;
    private final EventLiveData<Boolean> realTimeStatus;
    /**
     * elapsedRealtime() of the last progress broadcast whose action was not 3. A value of 0 means
     * no progress is counted, so the next result is delivered at once.
     */
    private long scanStartTime = 0;
    /**
     * Set together with deferredHandler while a result is held back. While both are non-null,
     * cancelScan delivers the result instead of stopping the service.
     */
    private Runnable pendingDelivery = null;
    private Handler deferredHandler;
    /**
     * Follows the real-time setting. It is seeded from statusStore.isRealTimeEnabled() and posted
     * by setRealTimeEnabled().
     */
    private final EventLiveData<Boolean> scanStatus = new EventLiveData<>();
    private final EventLiveData<Boolean> fentaRelStatus = new EventLiveData<>();
    private final EventLiveData<Boolean> smartScanStatus = new EventLiveData<>();
    private ScanListener scanListener = ScanComponents.getScanListener();
    /**
     * Taken from ScanComponents when the object is built. setRealTimeEnabled() and
     * setSmartScanEnabled() forward to it.
     */
    private ProtectionSettings protectionSettings = ScanComponents.getProtectionSettings();
    private boolean serviceBound = false;
    /**
     * Used for a single read. On connect it posts one ScanRange describing the service's state,
     * then unbinds straight away.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SharedUtils.logInfo(TAG, "onScan Service Connected. Will compute scan state.");
            // A host that runs no service for the app (the tests' Robolectric) connects without a
            // binder: there is no scan state to read then.
            if (!(service instanceof ScanBackgroundService.LocalBinder)) {
                return;
            }
            ScanBackgroundService scanService = ((ScanBackgroundService.LocalBinder) service).getService();
            serviceBound = true;
            // A value of 0 means no scan is running. Any other value becomes the action of a
            // SCAN_RUNNING result.
            int scanState = scanService.getAction();
            if (scanState == 0) {
//no scan running, report the protection state
                if (!isRealTimeEnabled()) {
                    // isRealTimeEnabled() may first switch real-time on when the store asks for
                    // it, so this check can change settings.
                    postResult(new ScanRange(RTP_OFF));
                } else if (!isSmartScanEnabled()) {
                    // Real-time on but smart scan off gives SMART_SCAN_OFF. Both on gives
                    // PROTECTION_ON.
                    postResult(new ScanRange(SMART_SCAN_OFF));
                } else {
                    postResult(new ScanRange(PROTECTION_ON));
                }
            } else {

                // A snapshot of the running scan, built from the service's current package,
                // progress and counts.
                ScanRange scanRange = new ScanRange(SCAN_RUNNING, scanState, scanService.getCurrentPackage(),
                        scanService.getProgress(), scanService.getScannedCount(), scanService.getToScanCount());
                postResult(scanRange);
            }
            // Unbinding here lets the next onActive() bind again, since serviceBound is then
            // false.
            contextRef.get().unbindService(serviceConnection);
            serviceBound = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    public ScanControllerImpl(Context context) {

        // Only a weak reference to the context is stored, so this object does not keep it alive.
        contextRef = new WeakReference<>(Preconditions.checkNotNull(context));
        statusStore = ScanComponents.getScanSettings(context);
        scanResults = new EventLiveData<ScanRange>() {
            @Override
            protected void onActive() {
                // This override registers both receivers and, unless already bound, binds the
                // service; the onInactive() override below unregisters them.
                super.onActive();
//listens for scan progress and scan results while observed
                progressReceiver = new ScanProgressReceiver();
                String progressDeliveryAction = "com.lantavia.security.info_progress";
                IntentFilter progressFilter = new IntentFilter(progressDeliveryAction);
                // On API 33 and later the receivers are registered as not exported, so broadcasts
                // from other apps do not reach them.
                registerNotExported(contextRef.get(), progressReceiver, progressFilter);
                resultReceiver = new ScanResultReceiver();
                String deliveryAction = "com.lantavia.security.info_result";
                IntentFilter resultFilter = new IntentFilter(deliveryAction);
                registerNotExported(contextRef.get(), resultReceiver, resultFilter);
//bind to the service to compute the current scan state
                if (!serviceBound) {
                    // BIND_AUTO_CREATE creates the service if it is not running. serviceConnection
                    // then posts the current state.
                    Intent scanService = new Intent(contextRef.get(), ScanBackgroundService.class);
                    contextRef.get().bindService(scanService, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            protected void onInactive() {
                super.onInactive();

                // New receiver objects are made on every onActive(), so this unregisters the pair
                // registered last.
                contextRef.get().unregisterReceiver(progressReceiver);
                contextRef.get().unregisterReceiver(resultReceiver);
            }
        };
        // Holds the smart scan setting. getRealTimeStatusLiveData() seeds it from
        // isSmartScanEnabled(), and setSmartScanEnabled() sets it.
        realTimeStatus = new EventLiveData<Boolean>() {
            @Override
            public void setValue(Boolean value) {
                // setValue() may be called from any thread here; off the main thread it goes
                // through postValue() instead.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    super.setValue(value);
                } else {
                    super.postValue(value);
                }
            }
        };
    }

    /**
     * The three-argument registerReceiver with RECEIVER_NOT_EXPORTED is used from API 33
     * (TIRAMISU). Older releases use the two-argument form.
     */
    private static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void dispatchResult(ScanRange scanRange) {
        // Results from the receiver go out only while it has active observers; postResult sends
        // without this check.
        if (scanResults.hasActiveObservers()) {
            scanResults.setValue(scanRange);
        }
    }

    @Override
    public void cancelScan() {
        // Clearing these first means a result that arrives after the cancel is delivered without
        // delay.
        lastProgress = 0;
        scanStartTime = 0;
        // If a result is waiting out MIN_SCAN_DURATION, the cancel is not sent to the service. The
        // waiting result is delivered now instead.
        if (deferredHandler != null && pendingDelivery != null) {
            SharedUtils.logInfo(TAG,
                    "The user canceled scan while the result was detected, but delayed," +
                            "in order to have a nice animation." +
                            " Deliver the result now.");
            deferredHandler.removeCallbacks(pendingDelivery);
            deferredHandler = null;

            // run() calls deliverResultDelayed(), which also clears both fields before delivering.
            pendingDelivery.run();
            pendingDelivery = null;
        } else {
            SharedUtils.logInfo(TAG, "The user pressed canceled the scan. Forwarding to the service...");
            Intent stopScanningIntent = new Intent(contextRef.get(), ScanBackgroundService.class);
            // The service gets the stop_scanning action, just as startScan sends scanning.
            stopScanningIntent.setAction("stop_scanning");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
//service running in the background
                ContextCompat.startForegroundService(contextRef.get(), stopScanningIntent);
            } else {
                contextRef.get().startService(stopScanningIntent);
            }
        }
    }

    @Override
    public LiveData<Boolean> getScanStatusLiveData() {
        // Seeded from the stored real-time flag only while the value is null. After that,
        // setRealTimeEnabled() updates it.
        if (scanStatus.getValue() == null) {
            scanStatus.setValue(statusStore.isRealTimeEnabled());
        }
        return scanStatus;
    }

    @Override
    public void clear() {
        // postValue(null) lands later on the main thread. Once it has, the status getters reseed
        // from statusStore on their next call. smartScanStatus is not cleared.
        scanResults.postValue(null);
        realTimeStatus.postValue(null);
        scanStatus.postValue(null);
        fentaRelStatus.postValue(null);
    }

    @Override
    public void startScan() {
        Intent startScanIntent = new Intent(contextRef.get(), ScanBackgroundService.class);
        startScanIntent.setAction("scanning");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
//service running in the background
            ContextCompat.startForegroundService(contextRef.get(), startScanIntent);
        } else {
            contextRef.get().startService(startScanIntent);
        }
        // Posted right after the start request, before any progress broadcast can arrive.
        postResult(new ScanRange(SCAN_INIT));

    }

    @Override
    public boolean isRealTimeEnabled() {
        // When the store says real-time should be enabled, this getter switches it on through
        // setRealTimeEnabled(), with all its side effects. hasRealtimeProtection() reads the flag
        // without this step.
        if (statusStore.shouldEnableRealTime()) {
            setRealTimeEnabled(true);
         }

        return statusStore.isRealTimeEnabled();
    }

    @Override
    public void setRealTimeEnabled(boolean enabled) {
        // postValue reaches observers later, on the main thread, after the store and
        // ProtectionSettings have already been updated.
        scanStatus.postValue(enabled);
        statusStore.setRealTimeEnabled(enabled);
        protectionSettings.setRealTimeProtection(enabled);
    }

    @Override
    public void setFentaRelEnabled(boolean enabled) {
        fentaRelStatus.postValue(enabled);
        statusStore.setFentaRelEnabled(enabled);
    }

    @Override
    public LiveData<Boolean> getRealTimeStatusLiveData() {
        if (realTimeStatus.getValue() == null) {
            // Seeded from the smart scan flag, and kept in step by setSmartScanEnabled().
            realTimeStatus.setValue(statusStore.isSmartScanEnabled());
        }
        return realTimeStatus;
    }

    @Override
    public LiveData<Boolean> getFentaRelStatusLiveData() {
        if (fentaRelStatus.getValue() == null) {
            fentaRelStatus.setValue(statusStore.isFentaRelEnabled());
        }
        return fentaRelStatus;
    }

    @Override
    public void setSmartScanEnabled(boolean enabled) {
        // Through the setValue override built in the constructor, this falls back to postValue()
        // when called off the main thread.
        realTimeStatus.setValue(enabled);
        statusStore.setSmartScanEnabled(enabled);
        protectionSettings.setUpdateProtection(enabled);
    }

    private void postResult(ScanRange scanRange) {
        // Unlike dispatchResult, this sets the value even when nothing is observing.
        scanResults.setValue(scanRange);
    }

    @Override
    public String getScanSummary() {
        Context context = contextRef.get();

        return ThreatUtils.lastScanAgo(context);
    }

    @Override
    public boolean isScanSupported() {
        Context context = contextRef.get();
        // A scan counts as supported whenever SharedUtils reports the network as connected.
        return SharedUtils.isNetworkConnected(context);
    }

    @Override
    public LiveData<ScanRange> getScanResults() {
        return scanResults;
    }

    @Override
    public String getTitleText() {
        Context context = contextRef.get();
        return context.getString(ScanStrings.title);
    }

    @Override
    public String getDescriptionText() {
        Context context = contextRef.get();
        return context.getString(ScanStrings.description);
    }

    @Override
    public String getSubtitleText() {
        Context context = contextRef.get();

        return context.getString(ScanStrings.subtitle);
    }

    @Override
    public String getButtonText() {
        Context context = contextRef.get();

        return context.getString(ScanStrings.button);
    }

    @Override
    public boolean hasRealtimeProtection() {
        return statusStore.isRealTimeEnabled();
    }

    @Override
    public boolean isFentaRelEnabled() {
        return statusStore.isFentaRelEnabled();
    }

    @Override
    public boolean isSmartScanEnabled() {
        return statusStore.isSmartScanEnabled();
    }

    /**
     * @return whether a scan is currently running (or being loaded)
     */
    @Override
    public boolean isScanRunning() {
        // Scanner.getInstance() is called only after Scanner reports that it is initialized.
        return Scanner.isInitialized() && Scanner.getInstance().isScanning();
    }

//Delays the delivery of a scan result until the minimum scan duration has passed

    private class ScanResultReceiver extends BroadcastReceiver {
        /**
         * Turns the result broadcast's extras into one ScanRange. Cancel takes precedence over
         * error, and error over clean; any other result counts as malware found.
         */
        private void deliverResult(Intent intent) {
            SharedUtils.logInfo(TAG, "delivering scan result...");

            // The error extra defaults to true, so a result broadcast without it is treated as an
            // error.
            boolean isError = intent.getBooleanExtra("error", true);
            int errorCode = intent.getIntExtra("error_code", 0);
            boolean isClean = intent.getBooleanExtra("clean", false);
            boolean isCancelled = intent.getBooleanExtra("cancel", false);
            int mTotalScanned = intent.getIntExtra("total_scanned", 0);
            if (isCancelled) {
                dispatchResult(new ScanRange(SCAN_CANCELLED, mTotalScanned));
// restore the last state of RealTime Protection
                if (!statusStore.isRealTimeEnabled()) {
                    // If the stored flag is off, this sends false again to scanStatus, the store
                    // and ProtectionSettings.
                    setRealTimeEnabled(false);
                }
            } else if (isError) {
                dispatchResult(new ScanRange(SCAN_NO_NET, mTotalScanned, errorCode));
                // Error and clean results are also posted on the default EventBus as IntPair.
                // Malware and cancel results are not.
                org.greenrobot.eventbus.EventBus.getDefault().post(new IntPair(SCAN_NO_NET, errorCode));
            } else if (isClean) {
                dispatchResult(new ScanRange(SCAN_NO_THREATS_FOUND, mTotalScanned));
                org.greenrobot.eventbus.EventBus.getDefault().post(new IntPair(SCAN_NO_THREATS_FOUND));
            } else {
                dispatchResult(new ScanRange(SCAN_MALWARE_FOUND, mTotalScanned));
            }
// RTP should switch to running mode , only is there is no error
            if (!isError && errorCode == 0 && !isCancelled) {
                if (!isRealTimeEnabled()) { // if RTP is not running, start it
                    setRealTimeEnabled(true);
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            // Example: with the last progress 1000 ms ago, 4250 - 1000 = 3250 ms of delay remain.
            // At 5000 ms ago the value is -750, so there is no delay. With scanStartTime at 0 the
            // delay is also 0.
            long mMinScanDuration = MIN_SCAN_DURATION;
            if (scanStartTime > 0) {
                mMinScanDuration -= (SystemClock.elapsedRealtime() - scanStartTime);
            } else {
                mMinScanDuration = 0;
            }

            // Cancel results are never held back, whatever time remains.
            if (mMinScanDuration > 0 && !intent.getBooleanExtra("cancel", false)) {
                SharedUtils.logInfo(TAG, "delaying with " + mMinScanDuration + " ms the scan result delivery.");

                int totalScanned = intent.getIntExtra("total_scanned", 0);
                // While the result waits, this posts a progress update with action 3, an empty
                // package, lastProgress, and total_scanned as both counts.
                postResult(new ScanRange(SCAN_UPDATE_IN_PROGRESS, 3, "",
                        lastProgress, totalScanned, totalScanned));

                // The lambda keeps the intent, so the same extras are read when the delay ends.
                pendingDelivery = () -> deliverResultDelayed(intent);

                // A Handler made with no arguments uses the calling thread's Looper. Receivers
                // registered without a handler run on the main thread, so the delayed delivery
                // also runs there.
                deferredHandler = new Handler();
                deferredHandler.postDelayed(pendingDelivery, mMinScanDuration);
            } else {
                SharedUtils.logInfo(TAG, "delivering scan result right away");
                deliverResult(intent);
            }
            // Reset on both paths, so a later result is held back only if new progress arrives
            // first.
            lastProgress = 0;
            scanStartTime = 0;
        }

        private void deliverResultDelayed(Intent intent) {
            pendingDelivery = null;
            deferredHandler = null;
            deliverResult(intent);
        }

    }
    private class ScanProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // A missing action or progress extra reads as -1.
            int progressAction = intent.getIntExtra("action", -1);
            String progressPackage = intent.getStringExtra("package");
            int progress = intent.getIntExtra("progress", -1);

            if (progressPackage == null && (progressAction == 1 || progressAction == 2)) {
                return; // actions 1 and 2 are only forwarded with a package
            }
            if (progress < 1) {
                // Any progress below 1, including the -1 default, is raised to 1.
                progress = 1;
            }
            postResult(new ScanRange(SCAN_UPDATE_IN_PROGRESS, progressAction, progressPackage == null ? "" : progressPackage,
                    progress, intent.getIntExtra("SCANNED_COUNT", 0), intent.getIntExtra("TO_SCAN_COUNT", 0)));

//action 3 does not update the scan start time and progress
            if (progressAction != 3) {
                // These values set the delay that ScanResultReceiver computes for the next result.
                scanStartTime = SystemClock.elapsedRealtime();
                lastProgress = progress;
            }
        }
    }

}
