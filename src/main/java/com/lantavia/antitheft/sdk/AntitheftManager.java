/*
 * Holds one process-wide instance that wires the antitheft features together. The constructor
 * creates the settings store, then sets up photo capture, push registration, a background settings
 * upload, a local receiver for push commands, a battery receiver and a periodic location task.
 * initialize() must run while the provider has a context, and getInstance() throws until it has.
 * Most instance methods delegate to the settings object, the photo manager singleton or utility
 * checks. dispose() undoes the registrations and calls shutdown(); the command receiver, push
 * client and push listener are static, so they outlive any one instance.
 */
package com.lantavia.antitheft.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.android.connect.login.ConnectAccountUtils;
import com.bd.android.connect.login.PdiUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.bd.android.shared.sphoto.SPhotoManager;
import com.bd.android.shared.sphoto.SnapPhotoDetails;
import com.lantavia.antitheft.sdk.commands.AntitheftSettings;
import com.lantavia.antitheft.sdk.commands.StateChangeReason;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import com.lantavia.evrovio.sdk.core.EvroVioSettings;
import com.lantavia.evrovio.sdk.core.PhotoDetails;

import app.evrovio.logging.EvroVioLogger;
import app.commands.CommandsManager;

import java.util.ArrayList;
import java.util.List;

public class AntitheftManager {

    /**
     * Listeners are stored in the settings object through addStateListener and
     * removeStateListener; DeviceAdminStatusReceiver raises reasons such as device admin enabled
     * or disabled.
     */
    public interface StateListener {
        void onStateChanged(StateChangeReason reason);
    }

    /**
     * Static, yet it keeps a Context for the life of the process, so the lint warning is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static AntitheftManager instance;

    private SettingsManager2 state;
    private BatteryStateReceiver batteryReceiver;
    private Context context;
    /**
     * These are static, so a recreated instance sees what an earlier one registered; the null
     * checks on them keep registration to one per process.
     */
    private static CommandsManager pushClient;
    private static CommandsManager.ResultCallback pushListener;
    private static ATCommandsReceiver commandReceiver;

    /**
     * Registers only once, and only when the provider has both an app id and a context. The filter
     * needs the action, the "bdpush" scheme and this app id as host (any port), so commands for
     * other app ids are not delivered. LocalBroadcastManager only carries broadcasts sent inside
     * this process.
     */
    public static void registerCommandReceiver() {
        EvroVioProvider provider = EvroVioProvider.INSTANCE;
        String appId = provider.getAppId();
        Context context = provider.getContext();
        if (commandReceiver != null || appId == null || context == null) {
            return;
        }
        commandReceiver = new ATCommandsReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lantavia.fcm.intent.RECEIVE");
        intentFilter.addDataScheme("bdpush");
        intentFilter.addDataAuthority(appId, null);
        LocalBroadcastManager.getInstance(context).registerReceiver(commandReceiver, intentFilter);
    }

    /**
     * Clearing the field lets registerCommandReceiver register again later; with no provider
     * context the receiver stays registered and the field stays set.
     */
    public static void unregisterCommandReceiver() {
        EvroVioProvider provider = EvroVioProvider.INSTANCE;
        Context context = provider.getContext();
        if (commandReceiver != null && context != null ) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(commandReceiver);
            commandReceiver = null;
        }
    }

    /**
     * Private constructor, this class uses Singleton pattern
     */
    private AntitheftManager(Context context) {
        this.context = context;
        // The settings store must exist before the later steps, since the push token callback
        // writes to it and the state-based methods read it.
        state = SettingsManager2.createInstance(context);
        initPhotoManager();
        initPushRegistration();
        // Runs the settings upload off the calling thread, so the constructor returns before it
        // finishes.
        startInitThread();
        registerCommandReceiver();
        registerBatteryReceiver();
        scheduleDailyTask();
    }

    private void initInBackground() {
        AntitheftUtils.sendAtSettings(context);
    }

    /**
     * Throws until initialize() has run, and again after dispose(true) clears the instance.
     */
    public static AntitheftManager getInstance() {
        if (instance == null) {
            throw new NotInitializedException(
                    "AntiTheftSDK was called in a receiver while AntiTheftManager hasn't been yet initialized."
            );
        }
        return instance;
    }

    /**
     * Use this method to do all initiations before using any methods from this class
     */
    public static AntitheftManager initialize() {
        // Without a provider context nothing can be built, so it throws and attaches the login
        // state to the report.
        Context context = EvroVioProvider.INSTANCE.getContext();
        if (context == null) {
            throw new NotInitializedException("AntitheftManager cannot be initialized, EvroVioProvider context is null")
                    .report("loggedIn = " + ConnectAccountUtils.isLoggedIn());
        }
        // Reuses a live instance, so repeated calls do not register receivers or push again.
        if (instance == null || instance.state == null) { // Make sure facade is active
            instance = new AntitheftManager(context);
        }
        // reconfigure Antitheft SDK if needed
        if (AntitheftSettings.getSound() != null) {
            getInstance().setSoundName(AntitheftSettings.getSound());
        } else {
            getInstance().setSoundName("beep.mp3");
        }

        return instance;
    }

    /**
     * Still true after dispose(false), which shuts the instance down but keeps it.
     */
    static public boolean isInitialized() {
        return instance != null;
    }

    /**
     * Clears DeviceAdmin settings
     */
    public void clearSettings() {
        if (state == null) {
            return;
        }

        // Device admin is released first, then the settings are reset and the stored push token is
        // cleared, so only a token delivered later is stored again.
        releaseState();    // Remove Administrator rights
        state.reset();
        state.setPushIdAt(null);
        EvroVioLogger.INSTANCE.logDebugWithTag("AntiTheftManager", "Settings cleared!");
    }

    /**
     * Starts a daily timer for location uploads
     */
    public void scheduleDailyTask() {
        DailyAlarmReceiver.scheduleDailyAlarm(context);
    }

    /**
     * A battery receiver for location upload on battery levels below threshold
     */
    public void registerBatteryReceiver() {
        // The null check stops a second registration; unregisterBatteryReceiver clears the field
        // so it can register again.
        if (batteryReceiver == null) {
            // register a battery receiver for location
            batteryReceiver = new BatteryStateReceiver();
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * The guard tests the static listener, so this runs once per process. If the sender id or app
     * id is missing, the client and listener are still created but no registration is made, and
     * later calls return early. Only non-null tokens are saved; responses are ignored.
     */
    public void initPushRegistration() {
        if (pushListener != null) {
            return;
        }
        EvroVioProvider provider = EvroVioProvider.INSTANCE;
        String senderId = provider.getSenderId();
        String appId = provider.getAppId();
        pushClient = new CommandsManager(context);

        pushListener = new CommandsManager.ResultCallback() {
            @Override
            public void onResponse(BdCloudCommResponse response) {

            }

            @Override
            public void onToken(String token) {
                if (token != null) {
                    state.setPushIdAt(token);
                }
            }
        };

        if (senderId == null || appId == null) {
            return;
        }
        pushClient.registerForPush(senderId, appId, pushListener);
    }

    public void addStateListener(StateListener listener) {
        state.addListener(listener);
    }

    /**
     * Each call starts a new thread; DeviceAdminStatusReceiver calls it whenever admin status
     * changes.
     */
    public void startInitThread() {
        new Thread(this::initInBackground).start();
    }

    public void setLockEnabled(boolean enabled) {
        state.setLocateEnabled(enabled);
    }

    public void setAlarmEnabled(boolean enabled) {
        state.setLockEnabled(enabled);
    }

    public void setWipeEnabled(boolean enabled) {
        state.setWipeEnabled(enabled);
    }

    public void setSoundName(String soundName) {
        state.alarmSound = soundName;
    }

    /**
     * Returns the status code that the photo manager reports for the antitheft screen.
     */
    public int setPhotoCaptureEnabled(boolean enabled) {
        return SPhotoManager.getInstance().setEnabled(SPhotoManager.Screen.ANTITHEFT, enabled);
    }

    public void setPhotoUpload(Boolean photoUploadEnabled) {
        SPhotoManager.getInstance().setUpload(photoUploadEnabled);
    }

    public void cancelDailyTask() {
        DailyAlarmReceiver.cancelDailyAlarm(context);
    }

    public void unregisterBatteryReceiver() {

        // unregister battery
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    public void releasePushClient() {
        if (pushClient != null) {
            pushClient = null;
        }
    }

    public void removeStateListener(StateListener listener) {
        state.removeListener(listener);
    }

    public void stopAntitheft() {
        state.clearAtSettings();
    }

    /**
     * Order: drop the push client, unregister both receivers, cancel the daily task, then shut
     * down. With setNullInstance false the instance stays, isInitialized() stays true, and
     * initialize() reuses it because its settings object is still set.
     */
    public static void dispose(boolean setNullInstance) {
        EvroVioLogger.INSTANCE.logDebugWithTag("EVENTBUS", "Antitheft Manager received dispose event");
        if (instance != null) {
            instance.releasePushClient();
            instance.unregisterBatteryReceiver();
            unregisterCommandReceiver();
            instance.cancelDailyTask();
            instance.shutdown();
            if (setNullInstance) {
                instance = null;
            }
        }
    }

    public void deletePhoto(String fineName) {
        SPhotoManager.getInstance().deleteSavedPhoto(SPhotoManager.Screen.ANTITHEFT, fineName);
    }

    public void releaseState() {
        state.disableDeviceAdmin();
    }

    public void attachActivity(Activity activity) {
        state.requestDeviceAdmin(activity);

    }

    /**
     * Static and silent when the provider lacks a context or app id; the photo manager is keyed by
     * the value PdiUtils derives from the app id, and its photo limit comes from the settings.
     */
    public static void initPhotoManager() {
        EvroVioProvider provider = EvroVioProvider.INSTANCE;
        Context context = provider.getContext();
        String appId = provider.getAppId();
        if (context != null && appId != null) {
            SPhotoManager.init(context, PdiUtils.getPdi(appId));
            SPhotoManager.getInstance().setMaxPhotos(SPhotoManager.Screen.ANTITHEFT, AntitheftSettings.getMaxPhotos());
        }
    }

    /**
     * Get saved photos
     *
     * @return list of taken photos
     */
    public List<PhotoDetails> getSavedPhotos() {
        // Each saved photo is copied into a new PhotoDetails, so callers get their own list, which
        // is empty when no photo is stored.
        List<SnapPhotoDetails> photosList = SPhotoManager.getInstance().getAllSavedPhotos(SPhotoManager.Screen.ANTITHEFT);
        List<PhotoDetails> copyPhotosList = new ArrayList<>();
        for (SnapPhotoDetails photo : photosList) {
            copyPhotosList.add(
                    new PhotoDetails(photo.getFileName(), photo.getFileObject(), photo.getTimestamp(), photo.getPackageName(), photo.getAppName())
            );
        }
        return copyPhotosList;
    }

    public boolean isEnabled() {
        return state.isDeviceAdminActive();
    }

    public List<String> getAccountList() {
        return AntitheftUtils.getMissingPermissions(context);
    }

    /**
     * The remote-command features (64 locate, 128 wipe, 256 lock, 1984 all of them) come with the
     * "antitheft" subscription feature.
     */
    public boolean isFeatureEnabled(int feature) {
        return EvroVioSettings.INSTANCE.getAntitheftState();
    }

    public boolean isPhotoUploadEnabled() {
        return SPhotoManager.getInstance().isUploadEnabled();
    }

    public boolean isDeviceSecured() {
        // Returns false when the keyguard service is unavailable, otherwise whether the device has
        // a secure lock.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.isDeviceSecure();
    }

    public boolean isAccountRegistered() {
        return AntitheftUtils.isLocateEnabled();
    }

    public boolean isLocationEnabled() {
        LocationProvider locationProvider = LocationProvider.getInstance(context);
        return locationProvider.isLocationProviderEnabled();
    }

    public boolean isCloudSessionActive() {
        return AntitheftUtils.isLockEnabled();
    }

    public boolean isPhotoCaptureActive() {
        return SPhotoManager.getInstance().isEnabled(SPhotoManager.Screen.ANTITHEFT);
    }

    public boolean isTokenValid() {
        return AntitheftUtils.isWipeEnabled();
    }

    public boolean isDeviceRegistered() {
        return AntitheftUtils.hasMissingPermissions(context);
    }

    public void onFailedUnlockAttempt() {
        SPhotoManager manager = SPhotoManager.getInstance();
        // Only counted while photo capture is enabled for the antitheft screen;
        // DeviceAdminStatusReceiver calls this on each failed password.
        if (manager.isEnabled(SPhotoManager.Screen.ANTITHEFT)) {
            manager.onFailedAttempt(null);
        }
    }

    public void onUnlockSucceeded() {
        SPhotoManager manager = SPhotoManager.getInstance();
        if (manager.isEnabled(SPhotoManager.Screen.ANTITHEFT)) {
            manager.onPassedLockScreen(SPhotoManager.Screen.ANTITHEFT, null);
        }
    }


    public void shutdown() {
        // Order: release admin and reset settings, clear the remaining settings, cancel pending
        // cloud messages, then dispose the photo manager.
        clearSettings();
        stopAntitheft();
        CloudMessageManager.cancelAll(context);
        SPhotoManager.dispose();
    }
}
