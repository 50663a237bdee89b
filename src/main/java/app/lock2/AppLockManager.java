/*
 * Keeps one shared app lock controller that decides when background polling runs and gathers
 * permission and trusted-network state. getInstance(Context) creates it once, initializes AppList
 * right after, and on every call runs refreshLockState, which either schedules a
 * PollingStartingWorker and starts the home-key watcher or stops the PollingService and the
 * watcher. A Wi-Fi scan receiver registered in the constructor feeds scan results into the trusted
 * Wi-Fi list, fetching a location for each added network. Most other methods pass straight through
 * to AppLockPreferences, AppLockApi, AppList or SPhotoManager, and dispose tears everything down,
 * clearing the shared instance only when asked.
 */
package app.lock2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;

import com.bd.android.connect.login.PdiUtils;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.WorkManagerUtilsKt;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.bd.android.shared.config.IConfigListener;
import com.bd.android.shared.sphoto.SPhotoManager;
import com.lantavia.applock.sdk.commands.AppDetails;
import com.lantavia.applock.sdk.commands.AppLockError;
import com.lantavia.applock.sdk.commands.AppLockModule;
import com.lantavia.applock.sdk.commands.BluetoothDevice;
import com.lantavia.applock.sdk.commands.EvroVioCommandsKt;
import com.lantavia.applock.sdk.commands.LockMode;
import com.lantavia.applock.sdk.commands.MissingPermissions;
import com.lantavia.applock.sdk.commands.TrustedWifi;
import com.lantavia.applock.sdk.internal.PackageChanges;
import com.lantavia.applock.sdk.internal.PhotoTakenReceiver;
import com.lantavia.applock.sdk.PollingService;
import com.lantavia.applock.sdk.internal.PollingStartingWorker;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioSettings;
import com.lantavia.evrovio.sdk.core.PhotoDetails;

import app.biometric.HomeKeyListener;
import app.biometric.HomeKeyWatcher;
import app.trust.LocationCallback;
import app.trust.LocationUtils;
import app.trust.TrustedWifiUtils;



import kotlin.Unit;

import time.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Main entry point of the app lock feature. It manages the locked apps,
 * starts and stops polling, handles trusted Wi-Fi and Bluetooth unlock
 * and reports the missing permissions.
 */
public class AppLockManager implements IConfigListener {


    /**
     * Shared instance, assigned only by getInstance and set back to null only by dispose(true).
     */
    @SuppressLint("StaticFieldLeak")
    private static AppLockManager instance;
    /**
     * Stored exactly as given; the scan receiver is registered on it, so dispose must unregister
     * from this same context.
     */
    private Context context;
    /**
     * Started and stopped only together with polling, in refreshLockState and stopMonitors.
     */
    private HomeKeyWatcher scheduler;

    /**
     * Kept so that dispose(true) can unregister the same receiver object.
     */
    private BroadcastReceiver scanReceiver;

    /**
     * Null until registerScanReceiver runs in the constructor; scanTrustedWifi and startWifiScan
     * both depend on it.
     */
    private WifiManager wifiManager;

    private HomeKeyListener exitHandler = AppLockManager::onExitApp;

    /**
     * Photos are set up first, then the scan receiver (which also sets wifiManager), then the
     * watcher whose listener clears the dialog flag on exit.
     */
    private AppLockManager(Context ctx) {
        context = ctx;
        initPhotos();

        registerScanReceiver();
        scheduler = new HomeKeyWatcher(context);
        scheduler.setListener(exitHandler);
    }

    /**
     * Does nothing when the provider has no app id or context yet; the APPLOCK photo limit is
     * applied only when an app lock module is available.
     */
    public static void initPhotos() {
        EvroVioProvider provider = EvroVioProvider.INSTANCE;
        String appId = provider.getAppId();
        Context appContext = provider.getContext();

        if (appId == null || appContext == null) {
            return;
        }

        org.json.JSONObject pdi = PdiUtils.getPdi(appId);
        SPhotoManager.init(appContext, pdi);
        AppLockModule appLock = EvroVioCommandsKt.getAppLockModule();
        if (appLock != null) {
            SPhotoManager.getInstance().setMaxPhotos(SPhotoManager.Screen.APPLOCK, appLock.getMaxPhotos());
        }
    }

    /**
     * Every scan-results broadcast, whether from startWifiScan or another app's scan, triggers
     * scanTrustedWifi on this manager.
     */
    private void registerScanReceiver() {
        Context applicationContext = context.getApplicationContext();
        wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);

        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLockManager.onWifiScanResults(AppLockManager.this);
            }
        };
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }


    /**
     * Not synchronized. The instance is assigned before AppList.initialize runs, which matters
     * because AppList.setLocked calls requireInstance; on later calls ctx is ignored but the lock
     * state is still refreshed.
     */
    public static AppLockManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppLockManager(ctx);
            AppList.initialize(ctx);
        }
        instance.refreshLockState("restart");
        return instance;
    }

    @SuppressLint("MissingPermission")
    private void scanTrustedWifi() {
        // Without the location permission checked by LocationUtils, no scan results are read and
        // nothing is added.
        if (LocationUtils.INSTANCE.lacksRequiredPermission(context)) {
            return;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult result : results) {
            // Skips hidden networks and the placeholder SSID the platform reports when the name
            // cannot be read.
            if (result.SSID.isEmpty() || result.SSID.equals("<unknown ssid>")) {
                continue;
            }

            // Each matching result is added with the current time, so one scan can add several
            // networks and start one location fetch per network.
            if (TrustedWifiUtils.INSTANCE.shouldTrustWifi(result.SSID, result.BSSID)) {
                BDUtils.logDebugDebug("AppLockManager", "Adding scanned wifi to trusted: " + result.SSID + " " + result.BSSID);
                addTrustedWifi(result.SSID, result.BSSID, Clock.now());
            }
        }
    }

    private boolean isAccessibilityOn() {
        return BdAccessibilityService.isAccessibilitySettingsOn(context);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Returns AppLockUtils.isFeatureDisabled(); needsAccessibility asks for the accessibility
     * service only when this is true.
     */
    private boolean hasOverlayPolicy() {
        return AppLockUtils.isFeatureDisabled();
    }

    /**
     * Runs when the home-key watcher fires, clearing the dialog-showing flag with "onExitApp" as
     * the source tag.
     */
    private static void onExitApp() {
        AppLockUtils.setDialogShowing(false, "onExitApp");
    }

    /**
     * Throws NotInitializedException if AppList was never initialized; unlockAll clears stored
     * locks without calling refreshLockState.
     */
    private void disposeServices() {
        AppLockPreferences.getInstance().clearPreferences();

        AppList dataList = AppList.getInstance();
        dataList.unlockAll();
    }

    static void onWifiScanResults(AppLockManager manager) {
        manager.scanTrustedWifi();
    }

    /**
     * When this is false, isUsageAccessGranted treats usage access as granted without checking it.
     */
    private boolean hasLockEnabled() {
        return AppLockUtils.canUseUsageStatsStatic();
    }

    /**
     * Retrieves the unique instance for AppLockManager.
     *
     * @return the available instance.
     * @throws NotInitializedException if AppLockManager wasn't initialized
     *                                 through {@link #getInstance(Context)} at this moment.
     */
    public static AppLockManager requireInstance() {
        AppLockManager appLockManager = instance;
        if (appLockManager == null) {
            throw new NotInitializedException("AppLockSDK was called in a receiver while AppLockManager hasn't been yet initialized.");
        }
        return appLockManager;
    }

    /**
     * Does nothing without a context; the action reaches the worker under the key
     * "intent_action_field", and each call enqueues a new request.
     */
    private void scheduleWorker(String action) {
        if (context != null) {
            Data inputData = new Data.Builder().putString("intent_action_field", action).build();
            // one-time polling start request, run as non-expedited work when out of quota
            OneTimeWorkRequest pollingWorker = new OneTimeWorkRequest.Builder(PollingStartingWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(inputData).build();
            WorkManagerUtilsKt.getSafeWMInstance(context).enqueue(pollingWorker);
        }
    }

    /**
     * Stops the polling service through an explicit intent; stopping a service that is not running
     * has no effect.
     */
    private void stopPolling() {
        Context context = this.context;
        if (context != null) {
            Intent intent = new Intent(context, PollingService.class);
            context.stopService(intent);
        }
    }

    private boolean hasUsageStats() {
        return AppLockUtils.hasUsageStatsPermission(context);
    }

    /**
     * Returns the stored fingerprint flag, which setBiometricsOn writes.
     */
    public boolean isSmartUnlockEnabled() {
        return AppLockPreferences.getInstance().isFingerprintEnabled();
    }

    public EvroVioResponse<Boolean, AppLockError.BiometricsError> checkBiometrics() {
        return AppLockApi.getBiometricsEnabled(instance);
    }

    /**
     * Returns the stored random-keys flag, which setUntilScreenLock writes.
     */
    public boolean isTrustedLocationOn() {
        return AppLockPreferences.getInstance().isRandomKeysEnabled();
    }

    public boolean isBluetoothUnlockAvailable() {
        return AppLockApi.hasBluetooth();
    }

    public boolean isBluetoothPermitted() {
        // From API 31 the runtime BLUETOOTH_CONNECT permission is checked; older releases check
        // the BLUETOOTH permission instead.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isUsageAccessGranted() {
        // Example: if usage stats cannot be used, the result is true; otherwise it equals
        // hasUsageStats().
        return !hasLockEnabled() || hasUsageStats();
    }

    public boolean hasLockedApps() {
        return AppList.getInstance().hasLockedApps();
    }

    public boolean isBluetoothEnabled() {
        // No Bluetooth service or no adapter on the device counts as disabled.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null) {
            return false;
        }
        return manager.getAdapter().isEnabled();
    }

    /**
     * Determines if {@link AppLockManager} is in a functional state.
     *
     * @return true if AppLock is fully set up, false otherwise.
     */
    public boolean isProtectionReady() {
        // Checked left to right and stops at the first failure; for example, with every permission
        // granted but no PIN saved the result is false and refreshLockState stops polling.
        return isUsageAccessGranted() && !needsAccessibility() && canDrawOverlays() && isPinSaved();
    }

    public boolean isPinSaved() {
        return SharedUtils.isApplicationPINSaved();
    }

    public EvroVioResponse<Boolean, AppLockError.SmartUnlockError> checkSmartUnlock() {
        return AppLockApi.isSmartUnlockEnabled();
    }

    public boolean isBatteryOptimizationIgnored(Context activity) {
        return AppLockApi.isIgnoringBatteryOptimizations(activity);
    }

    public boolean needsAccessibility() {
        // True only when hasOverlayPolicy is true and the accessibility service is off.
        return hasOverlayPolicy() && !isAccessibilityOn();
    }

    /**
     * AppList.isTrustedWifiUnlock calls this with the current network's SSID and BSSID.
     */
    public boolean isTrustedWifi(String ssid, String bssid) {
        return AppLockPreferences.getInstance().isTrustedWifi(ssid, bssid);
    }

    public void lockPackage(String packageName) {
        // Goes through AppList.setLocked, which persists the lock and then calls
        // refreshLockState("restart").
        AppList.getInstance().setLocked(packageName, true);
    }

    /**
     * AppList.getInstance() is reached only when the first two checks pass, so an uninitialized
     * AppList throws only in that case. AppList.setLocked calls this on every lock change, so
     * locking the first app starts polling and unlocking the last one stops it.
     */
    public void refreshLockState(String action) {
        // Polling runs only when app lock is enabled in the settings, protection is ready and at
        // least one app is locked. Otherwise both the polling service and the home-key watcher are
        // stopped. The action is passed on to the worker.
        if (EvroVioSettings.INSTANCE.getAppLockState() && isProtectionReady() && AppList.getInstance().hasLockedApps()) {
            scheduleWorker(action);
            scheduler.startWatch();
            return;
        }
        // Runs for every failed condition, even when polling was never started.
        stopPolling();
        scheduler.stopWatch();
    }


    /**
     * Registers the package-change and photo receivers, then lets refreshLockState decide whether
     * polling starts.
     */
    public void startMonitors() {
        PackageChanges.INSTANCE.register(context);
        PhotoTakenReceiver.INSTANCE.register(context);
        refreshLockState("restart");
    }

    /**
     * Calls AppLockApi.disableSmartUnlock and returns its response.
     */
    public EvroVioResponse<Unit, AppLockError.SmartUnlockError> getSmartUnlockStatus() {
        return AppLockApi.disableSmartUnlock();
    }

    /**
     * Calls AppLockApi.enableSmartUnlock and returns its response.
     */
    public EvroVioResponse<Unit, AppLockError.SmartUnlockError> getTrustedStatus() {
        return AppLockApi.enableSmartUnlock();
    }

    /**
     * Removes the device from the trusted Bluetooth devices.
     */
    public void updateBluetoothDevice(BluetoothDevice device) {
        AppLockApi.removeTrustedBluetoothDevice(device);
    }

    public void addTrustedBluetooth(BluetoothDevice device) {
        AppLockApi.addTrustedBluetoothDevice(device);
    }

    /**
     * Removes the stored trusted Wi-Fi entry, passing the second argument through normalizeSsid
     * first.
     */
    public void setUnlockPin(String ssid, String bssid) {
        AppLockPreferences.getInstance().removeTrustedWifi(ssid, AppLockApi.normalizeSsid(bssid));
    }

    @SuppressLint("MissingPermission")
    public void addTrustedWifi(String ssid, String bssid, long timeMillis) {

        // Runs after addTrustedWifi has returned; on an error or a null location the stored entry
        // simply keeps no location.
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationError(String error) {
                BDUtils.logDebugDebug("AppLockManager", "Error obtaining location: " + error + " can not update location for trusted wifi");
            }

            @Override
            public void onLocationReceived(Location location) {
                if (location == null) {
                    BDUtils.logDebugDebug("AppLockManager", "Location is null, can not update location for trusted wifi");
                    return;
                }
                BDUtils.logDebugDebug("AppLockManager", "Location obtained: " + location + " updating location for trusted wifi");
                // Uses the same normalized SSID as the stored entry so the update finds it.
                AppLockPreferences.getInstance().updateTrustedWifiLocation(AppLockApi.normalizeSsid(ssid), bssid, location);
            }
        };
        // Written before the location request starts, so the network is trusted even if no
        // location ever arrives.
        AppLockPreferences.getInstance().addTrustedWifi(AppLockApi.normalizeSsid(ssid), bssid, timeMillis);

        LocationUtils.INSTANCE.fetchLocation(context, 3, callback);

    }

    public void requestPermission(Context activity) {
        AppLockApi.requestIgnoreBatteryOptimizations(activity);
    }

    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Writes the lockout flag and its timestamp together: the current time when true, 0 when
     * false; isAppLockOn and getUnlockTime read them back.
     */
    public void setWifiTrustEnabled(boolean trust) {
        AppLockPreferences preferences = AppLockPreferences.getInstance();
        preferences.setBiometricsLockoutError(trust);

        if (trust) {
            setUnlockTimeout(Clock.now());
        } else {
            setUnlockTimeout(0);
        }
    }

    public void setUnlockTimeout(long value) {
        AppLockPreferences.getInstance().setBiometricsLockoutErrorTimestamp(value);
    }

    public EvroVioResponse<Unit, AppLockError.SnapPhotoError> getSnapPhoto(String bdPath) {
        return AppLockApi.deleteSnapPhoto(bdPath);
    }

    /**
     * Writes the permanent-lockout flag that isSmartLockOn reads.
     */
    public void setBluetoothTrusted(boolean trust) {
        AppLockPreferences.getInstance().setBiometricsLockoutPermanentError(trust);
    }

    /**
     * Preferences are cleared and apps unlocked before the preferences are released, and monitors
     * and polling are stopped before photos are disposed. With clearInstance false the receiver
     * stays registered and getInstance keeps returning this object.
     */
    public void dispose(boolean clearInstance) {
        BDUtils.logToFirebase("AppLockManager dispose. stopping polling services");
        disposeServices();
        // Uses the shared instance's context, so the instance must still be set at this point.
        SharedUtils.performActionsAfterLogout(instance.context);
        stopMonitors();
        AppLockPreferences.getInstance().release();
        SPhotoManager.dispose();
        if (clearInstance) {
            context.unregisterReceiver(scanReceiver);
            instance = null;
        }
    }

    /**
     * Stores the mode that getLockMode reads back by its constant name.
     */
    public void setLockMode(LockMode mode) {
        AppLockPreferences.getInstance().setLockMode(mode);
    }

    public Set<AppDetails> getApps() {
        return AppList.getInstance().getApps();
    }

    /**
     * Sets the application PIN through AppLockApi and returns its response.
     */
    public EvroVioResponse<Unit, AppLockError.PINError> checkPin(String pin) {
        return AppLockApi.setApplicationPin(pin);
    }

    public EvroVioResponse<List<PhotoDetails>, AppLockError.SnapPhotoError> getPhotos() {
        return AppLockApi.getSnapPhotos();
    }

    /**
     * Writes the flag that isSmartBluetoothEnabled reads, which AppList.shouldRequireLock checks
     * before a trusted Bluetooth unlock.
     */
    public void setSmartUnlock(boolean b) {
        AppLockPreferences.getInstance().setSmartBluetoothEnabled(b);
    }

    public AppList getAppList() {
        return AppList.getInstance();
    }

    /**
     * Writes the flag that isTrustedWifiOn reads, which gates trusted Wi-Fi unlock in
     * AppList.shouldRequireLock.
     */
    public void setScreenLockUnlock(boolean b) {
        AppLockPreferences.getInstance().setSmartWifiEnabled(b);
    }

    public boolean isAppLockOn() {
        return AppLockPreferences.getInstance().isBiometricsLockoutError();
    }

    /**
     * Turns snap photos on or off through AppLockApi.
     */
    public EvroVioResponse<Unit, AppLockError.SnapPhotoError> takeSnapPhoto(Boolean aBoolean) {
        return AppLockApi.setSnapPhotoEnabled(aBoolean);
    }

    public long getUnlockTime() {
        return AppLockPreferences.getInstance().getBiometricsLockoutErrorTimestamp();
    }

    public void setPhotoUpload(Boolean aBoolean) {
        SPhotoManager.getInstance().setUpload(aBoolean);
    }

    public boolean isSmartLockOn() {
        return AppLockPreferences.getInstance().isBiometricsLockoutPermanentError();
    }

    public void setBiometricsOn(boolean aBoolean) {
        AppLockPreferences.getInstance().setUseFingerprint(aBoolean);
    }

    public List<BluetoothDevice> getBluetoothDevices() {
        return AppLockApi.getBluetoothDevices();
    }

    public EvroVioResponse<Unit, AppLockError.BiometricsError> enableBiometrics(Boolean aBoolean) {
        return AppLockApi.setBiometricsEnabled(instance, aBoolean);
    }

    /**
     * Returns the current Wi-Fi SSID response from AppLockApi.
     */
    public EvroVioResponse<String, AppLockError.SmartUnlockError> getSmartUnlockToken() {
        return AppLockApi.getWifiSsid();
    }

    /**
     * Writes the random-keys flag that isTrustedLocationOn reads.
     */
    public void setUntilScreenLock(boolean checked) {
        AppLockPreferences.getInstance().setUseRandomKeys(checked);
    }

    public LockMode getLockMode() {
        // LockMode.valueOf throws if the stored string is not exactly a constant name.
        return LockMode.valueOf(AppLockPreferences.getInstance().getLockMode());
    }

    /**
     * Results arrive later through the scan receiver, not as a return value.
     */
    public void startWifiScan() {
        wifiManager.startScan();
    }

    /**
     * Entries keep this fixed order; for example, with only overlay and camera missing the result
     * is [DRAW_OVER_OTHER_APPS, CAMERA]. Bluetooth is reported only when Bluetooth unlock is
     * available.
     */
    public List<MissingPermissions> getMissingPermissions() {
        List<MissingPermissions> result = new ArrayList<>();

        if (!isUsageAccessGranted()) {
            result.add(MissingPermissions.USAGE_ACCESS);
        }

        if (!canDrawOverlays()) {
            result.add(MissingPermissions.DRAW_OVER_OTHER_APPS);
        }

        if (LocationUtils.INSTANCE.lacksRequiredPermission(context)) {
            result.add(MissingPermissions.LOCATION);
        }

        if (!hasCameraPermission()) {
            result.add(MissingPermissions.CAMERA);
        }

        if (isBluetoothUnlockAvailable() && !isBluetoothPermitted()) {
            result.add(MissingPermissions.BLUETOOTH);
        }

        if (context != null && !isBatteryOptimizationIgnored(context)) {
            result.add(MissingPermissions.IGNORE_BATTERY_OPTIMIZATIONS);
        }

        return result;
    }

    public boolean isSmartBluetoothEnabled() {
        return AppLockPreferences.getInstance().isSmartBluetoothEnabled();
    }

    public void unlockPackage(String packageName) {
        AppList.getInstance().setLocked(packageName, false);
    }

    /**
     * Unlike refreshLockState, this checks only for locked apps, ignoring the settings switch and
     * readiness, and never stops polling.
     */
    @Override
    public void update() {
        boolean hasLockedApps = getAppList().hasLockedApps();
        if (hasLockedApps) {
            scheduleWorker("update_state_processor");
        }
    }

    public boolean isTrustedWifiOn() {
        return AppLockPreferences.getInstance().isSmartWifiEnabled();
    }

    /**
     * Reverses startMonitors and also stops polling and the watcher, whatever the current
     * settings.
     */
    public void stopMonitors() {
        PackageChanges.INSTANCE.unregister(context);
        PhotoTakenReceiver.INSTANCE.unregister(context);
        stopPolling();
        scheduler.stopWatch();
    }

    public boolean isPhotoSnapEnabled() {
        return SPhotoManager.getInstance().isEnabled(SPhotoManager.Screen.APPLOCK);
    }

    public List<TrustedWifi> getTrustedWifiList() {
        return AppLockPreferences.getInstance().getTrustedWifis();
    }

    public boolean isPhotoUploadEnabled() {
        return SPhotoManager.getInstance().isUploadEnabled();
    }
}
