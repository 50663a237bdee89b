/*
 * Singleton facade over the app-lock settings and the polling service that enforces locks.
 * initialize builds the one instance and registers it for password events on EventBus and for
 * license state changes. It then sets up photo capture and the ApplockManager package list before
 * the first refreshPolling. refreshPolling uses the license, the permissions, the saved PIN and
 * the locked apps to decide whether to enqueue a PollingStartingWorker, which starts
 * PollingService, or to stop that service. Most setters and getters pass straight through to
 * AppLockSettings, and dispose undoes initialization and clears the instance.
 */
package com.lantavia.applock.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.ServiceController;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.applock.sdk.sphoto.PhotoManager;

import app.biometric.BiometricUtilsKt;
import com.bd.android.shared.crash.ICrashReporter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.PasswordFailedEvent;
import events.PasswordSucceededEvent;
import app.icons.AppLabels;
import app.events.contract.KeyValueStore;
import app.events.contract.Tickable;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.lantavia.applock.sdk.internal.PackageChanges;
import com.lantavia.applock.sdk.internal.PollingStartingWorker;

public class AppLockManager implements Tickable, ServiceController.StateListener {

	/**
	 * How long an unlock lasts. It is stored by name and read back with valueOf, so renaming a
	 * constant makes previously stored values fail to parse.
	 */
	public enum LockMode {
		EVERYTIME,
		UNTIL_SCREEN_LOCK,
		BRIEF_EXIT
	}

	/**
	 * Set once by initialize and cleared by dispose; getInstance throws while it is null.
	 */
	@SuppressLint("StaticFieldLeak")
	private static AppLockManager instance;

	private AppLockSettings settings;

	private Context context;

	private KeyValueStore config;

	/**
	 * Shared by all calls; checkLicenseActive throws while it is null, whereas isLicenseAvailable
	 * just reports false.
	 */
	@SuppressLint("StaticFieldLeak")
	private static ServiceController licenseActivator;

	/**
	 * Cached copy kept in step by setLockMode; getLockModeValue reads the stored value instead of
	 * this field.
	 */
	private LockMode lockMode;

	/**
	 * Clears all stored preferences and unlocks every locked package; it is called only from
	 * dispose.
	 */
	private void resetProtection() {
		settings.clearPreferences();
		ApplockManager appLock = ApplockManager.getInstance();
		appLock.unlockAll();
	}

	/**
	 * Enqueues one-off PollingStartingWorker work that carries the action under
	 * intent_action_field, which the worker reads to start PollingService. The work runs expedited
	 * when quota allows and otherwise as normal work. Nothing is enqueued without a context.
	 */
	private void enqueuePollingWork(String actionValue) {
		if(context != null){
			androidx.work.Data data = new androidx.work.Data.Builder()
					.putString("intent_action_field", actionValue)
					.build();
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PollingStartingWorker.class)
					.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
					.setInputData(data)
					.build();
			WorkManager.getInstance(context).enqueue(workRequest);
		}
	}

	/**
	 * Stops PollingService through the context directly, not through WorkManager.
	 */
	private void stopPolling(){
		if(context != null){
			Intent stopPolling = new Intent(context, PollingService.class);
			context.stopService(stopPolling);
		}
	}

	private AppLockManager(Context context, KeyValueStore config, ICrashReporter antitheftCallback, AppLabels appLabels, String additionalData, JSONObject identity) {
		this.context = context;
		this.config = config;
		settings = AppLockSettings.getInstance(context);
		settings.setPendingValue(additionalData);
		settings.setPendingJson(identity);

		settings.setAppLabels(appLabels);
		settings.setCrashReporter(antitheftCallback);

		// valueOf throws IllegalArgumentException if the stored name matches no LockMode constant.
		lockMode = AppLockManager.LockMode.valueOf(settings.getLockMode());

		EventBus.getDefault().register(this);
		PackageChanges.register(context);
	}

	/**
	 * Stores the four strings used by the biometric prompt: title, subtitle, cancel button text
	 * and use-biometrics button text. Because it is static, it can be called before initialize.
	 */
	public static void setDeviceIdentity(String promptTitle, String promptSubtitle, String cancelButtonText, String useBiometricsButtonText){
		BiometricUtilsKt.setPromptTitle(promptTitle);
		BiometricUtilsKt.setPromptSubtitle(promptSubtitle);
		BiometricUtilsKt.setCancelButtonText(cancelButtonText);
		BiometricUtilsKt.setUseBiometricsButtonText(useBiometricsButtonText);
	}

	/**
	 * Only the first call creates the instance; later calls ignore all arguments and return the
	 * existing one. The license activator is stored and gets this instance as a listener before
	 * refreshPolling runs, so the first polling decision already sees the license.
	 */
	public static AppLockManager initialize(Context context, ServiceController licenseActivator, String startupCustomValue, JSONObject startupJson, KeyValueStore configStore, ICrashReporter antitheftCallback, AppLabels appLabels) {
		if(instance == null){
			instance = new AppLockManager(context, configStore, antitheftCallback, appLabels, startupCustomValue, startupJson);
			AppLockManager.licenseActivator = licenseActivator;
			AppLockManager.licenseActivator.addListener(instance);
			PhotoManager.init(context, antitheftCallback);
			// Must come before refreshPolling, which calls ApplockManager.getInstance and would
			// otherwise throw NotInitializedException.
			ApplockManager.initialize(context);
			instance.refreshPolling("restart");
		}
		return instance;
	}

	public static AppLockManager getInstance() {
		if(instance == null) {
			throw new NotInitializedException("AppLockManager not initialized, call initialize() before");
		}
		return instance;
	}

	/**
	 * Throws NotInitializedException before initialize or after dispose; otherwise it asks the
	 * activator whether 2048 is permitted.
	 */
	synchronized boolean checkLicenseActive() {
		if(licenseActivator == null ){
			throw new NotInitializedException("LicenseActivator isn't initialized , you must call 'setLicenseActivator(LicenseActivator)' before");
		}
		return licenseActivator.isPermitted(2048);
	}

	/**
	 * Unlike checkLicenseActive, this returns false instead of throwing when no activator is set,
	 * and it asks canProceed rather than isPermitted.
	 */
	private boolean isLicenseAvailable(){
		return licenseActivator != null && licenseActivator.canProceed(2048);
	}

	private boolean isAccessibilityOn() {
		return BdAccessibilityService.isAccessibilitySettingsOn(context);
	}

	private boolean hasUsageStats() {
		return AppLockHelper.hasUsageStatsPermission(context);
	}

	private boolean needsUsagePermission() {
		return AppLockHelper.isUsageAccessRequired();
	}

	private boolean isUuslEnabled(){
		return AppLockHelper.isUuslEnabled();
	}

	/**
	 * True only when usage permission is satisfied, accessibility is not needed, overlays may be
	 * drawn and an application PIN is saved.
	 */
	public boolean canProtect() {
		return hasPermissions() && !needsAccessibility() && canDrawOverlays() && SharedUtils.isApplicationPINSaved();
	}

	/**
	 * Accessibility is needed only when usage access is required and the accessibility service is
	 * off.
	 */
	public boolean needsAccessibility() {
		return needsUsagePermission() && !isAccessibilityOn();
	}

	/**
	 * Protection needs an available license, every canProtect condition and at least one locked
	 * app. For example, a licensed device with every permission but no locked apps goes to
	 * stopPolling. The action is forwarded to the worker and from there to PollingService.
	 */
	public void refreshPolling(String actionValue){
		boolean protecting = isLicenseAvailable() && canProtect() && ApplockManager.getInstance().hasLockedApps();
		// While app lock protects apps, changes on the app's own screens ask for the app PIN (ModuleAccessGate).
		com.lantavia.security.BDApplication.instance.appLockActive = protecting;
		if (protecting) {
			enqueuePollingWork(actionValue);
		} else {
			stopPolling();
		}
	}

	public boolean isWifiTrusted(WifiInfo wifiInfo){
		return settings.isTrustedWifi(wifiInfo);
	}
	
	/**
	 * Calls removeTrustedWifi for the network with this bssid and ssid and returns its result.
	 */
	public long getWifiState(String bssid, String ssid){
		return settings.removeTrustedWifi(bssid, ssid);
	}

	public void setSmartWifiEnabled(boolean enabled){
		settings.setSmartWifiEnabled(enabled);
	}

	/**
	 * Stores the timestamp as the biometrics lockout error timestamp, which getUnlockTime reads
	 * back.
	 */
	public void setUnlockTime(long timestamp){
		settings.setBiometricsLockoutErrorTimestamp(timestamp);
	}

	public void setAutoUnlock(boolean setting){
		settings.setNewAppNotifications(setting);
	}

	public void resetTrust() {
		settings.resetUnlockTimeoutCount();
	}

	public void setUusl(boolean enabled) {
		settings.setUseRandomKeys(enabled);
	}

	public void setTrustedNetwork(String trustedNetwork) {
		settings.saveSuggestedKeys(trustedNetwork);
	}

	public void setLegacyMode(boolean enabled) {
		settings.setUnlockUntilScreenLockEnabled(enabled);
	}

	public void enableTcw() {
		settings.setSmartWifiEnabled(true);
	}

	public void setTcwActive(boolean flag){
		settings.setUseFingerprint(flag);
	}

	/**
	 * Stores the flag and stamps a time, now when the flag is set and 0 when it is cleared, so
	 * getUnlockTime returns 0 whenever the flag was last cleared.
	 */
	public void setAppLockEnabled(boolean flag){
		settings.setBiometricsLockoutError(flag);
		if(flag){
			setUnlockTime(System.currentTimeMillis());
		} else{
			setUnlockTime(0L);
		}
	}

	/**
	 * Updates both the cached field and the stored value.
	 */
	public void setLockMode(LockMode lockMode){
		this.lockMode = lockMode;
		settings.setLockMode(lockMode);
	}

	/**
	 * setWifiTrust calls this with setTcwSetting set to true.
	 */
	public void setWifiTrustEnabled(boolean flag, boolean setTcwSetting){
		settings.setUseFingerprint(flag);
		if(setTcwSetting){
			setTcwActive(flag);
		}
	}

	/**
	 * Adds the network with its time and location. With resetToast the status goes back to
	 * TCW_ENABLED_TOAST_NOT_SHOWN, so ApplockManager can show the auto-trust toast again once the
	 * toast period has passed.
	 */
	public void trustWifi(WifiInfo wifiInfo, boolean resetToast, long timestamp, Location location) {
		settings.addTrustedWifi(wifiInfo, timestamp, location);
		if (resetToast) {
			settings.setSmartWifiStatus(AppLockSettings.SmartWifiStatus.TCW_ENABLED_TOAST_NOT_SHOWN);
		}
	}

	public void setWifiTrust(boolean enabled) {
		setWifiTrustEnabled(enabled, true);
	}

	public void setTrustFlag(boolean flag) {
		settings.setBiometricsLockoutPermanentError(flag);
	}

	/**
	 * Called by the license activator. Only states -204 and 200 re-evaluate polling with the
	 * restart action; all other states are ignored.
	 */
	@Override
	public void onStateChanged(int currentState) {
		switch (currentState) {
			case -204:
			case 200:
				refreshPolling("restart");
				break;
		}
	}

	public void setSphotoState(PhotoManager.PhotoSource source, String value) {
		settings.clearSnapPhotoFlags(source, value);
	}

	/**
	 * wifiInfo must not be null; its SSID and BSSID select the entry to update.
	 */
	public void updateWifiLocation(WifiInfo wifiInfo, long timestamp, Location location) {
		settings.updateTrustedWifi(wifiInfo.getSSID(), wifiInfo.getBSSID(), timestamp, location);
	}

	public boolean isLicensed() {
		return checkLicenseActive();
	}

	public ApplockManager getAppLock() {
		return ApplockManager.getInstance();
	}

	/**
	 * Below Android M overlays need no runtime grant, so true is returned.
	 */
	public boolean canDrawOverlays() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return Settings.canDrawOverlays(context);
		}
		return true;
	}

	/**
	 * Stops the service first, then unregisters from the activator, the photo manager, EventBus
	 * and package changes, wipes preferences and locked packages, and clears the statics.
	 * Afterwards getInstance throws until initialize runs again, and this object's methods that
	 * read settings must not be called.
	 */
	public void dispose() {
		BDUtils.reportMessage(settings.getCrashReporter(), "AppLockManager dispose. stopping polling services");
		stopPolling();

			licenseActivator.removeListener(instance);
			PhotoManager.releaseInstance();
			// Runs before settings.release and before settings is nulled, because resetProtection
			// works through settings.
			resetProtection();
			EventBus.getDefault().unregister(this);
			// instance.context is read here, before instance is cleared below.
			PackageChanges.unregister(instance.context);
			settings.release();
			licenseActivator = null;
			settings = null;
			instance = null;
	}

	public boolean isEnabled() {
		return settings.isBiometricsLockoutError();
	}

	/**
	 * Periodic callback that re-enqueues polling with update_state_processor when any app is
	 * locked. Unlike refreshPolling, it checks neither the license nor the permissions and never
	 * stops polling.
	 */
	@Override
	public void tick() {
		ApplockManager appLock = getAppLock();
		if(appLock.hasLockedApps()){
			enqueuePollingWork("update_state_processor");
		}
	}

	/**
	 * On a failed password, opens the capture activity if capture from the device source is
	 * allowed.
	 */
	@Subscribe
	public void onFailedAttemptEvent(PasswordFailedEvent event) {
		PhotoManager photoManager = PhotoManager.getInstance();
		if (photoManager.canCapture(PhotoManager.PhotoSource.DEVICE)) {
			photoManager.openCaptureActivity(null);
		}
	}

	/**
	 * On a successful password, records an intrusion for the device source if capture from it is
	 * allowed.
	 */
	@Subscribe
	public void onSuccessEvent(PasswordSucceededEvent event) {
		PhotoManager photoManager = PhotoManager.getInstance();
		if (photoManager.canCapture(PhotoManager.PhotoSource.DEVICE)) {
			photoManager.recordIntrusion(PhotoManager.PhotoSource.DEVICE, null);
		}
	}

	public long getUnlockTime() {
		return settings.getBiometricsLockoutErrorTimestamp();
	}

	public boolean isConfigured() {
		return settings.isBiometricsLockoutPermanentError();
	}


	/** The mode as stored, so a change made through the app lock module (app.lock2) shows too. */
	public LockMode getLockModeValue() {
		return LockMode.valueOf(settings.getLockMode());
	}

	public boolean isAutoUnlock() {
		return settings.isNewAppNotifications();
	}

	public boolean isTcwEnabled() {
		return settings.isSmartWifiEnabled();
	}

	/**
	 * Returns the stored Wi-Fi unlock count.
	 */
	public int getStateCode() {
		return settings.getWifiUnlockCount();
	}

	public Set<String> getTrustedNetworks() {
		return settings.getSuggestedApps();
	}

	/**
	 * ApplockManager.isTrustExpired reads this as a number of days, and 0 lets the toast show
	 * every time.
	 */
	long getToastPeriod() {
		return config.getSize("applock_toast_period");
	}

	public JSONArray getWifiConfig() {
		return settings.getTrustedWifis();
	}

	public boolean isTcwActive(){
		return settings.isUseFingerprint();
	}

	public boolean isUusl() {
		return settings.isUseRandomKeys();
	}

	/**
	 * Permissions count as granted when uusl is off, or otherwise when usage stats access is held.
	 */
	public boolean hasPermissions() {
		return !isUuslEnabled() || hasUsageStats();
	}

	/**
	 * Reports only whether the key exists in config, not its value.
	 */
	public boolean isLegacyMode() {
		return config.contains("applock_legacy_mode");
	}

	/** The biometric prompt locked out for a while (ERROR_LOCKOUT): kept as setAppLockEnabled keeps it. */
	public void setLockout(boolean lockout) {
		setAppLockEnabled(lockout);
	}

	/** The biometric prompt locked out until the device is unlocked otherwise (ERROR_LOCKOUT_PERMANENT). */
	public void setPermanentLockout(boolean lockout) {
		setTrustFlag(lockout);
	}
}
