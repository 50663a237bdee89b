/*
 * Works out which location permissions the antitheft features still lack and reports the antitheft
 * status to the cloud settings service. sendAtSettings picks one status from the permissions, the
 * device admin state and whether an application PIN is saved. It compares that status with the
 * last value stored through SettingsManager2 and sends it only when the two differ. The stored
 * value is updated only after the server answers HTTP OK, so a failed send is tried again on the
 * next call. Calls to sendAtSettings are serialized on one lock object.
 */
package com.lantavia.antitheft.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bd.android.connect.login.PdiUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import app.cloud.CloudMessenger;
import app.evrovio.logging.EvroVioLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AntitheftUtils {
	private static final String logTag = "e";
	/**
	 * Read once, when the class is initialized; if SettingsManager2.createInstance has not run by
	 * then, this stays null and the three is...Enabled checks below return false.
	 */
	private static SettingsManager2 settings = SettingsManager2.getInstance();
	private static final Object lock = new Object();
	
	/**
	 * Returns the list of permissions not granted.
	 * */
	static List<String> getMissingPermissions(Context context) {
		List<String> missing = new ArrayList<>();
		List<String> permissions = getRequiredPermissions();
		for (String perm: permissions) {
			// checkCallingOrSelfPermission also counts the grants held by this app's own process,
			// so the check works outside an IPC call.
			if (context.checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				missing.add(perm);
			}
		}
		return missing;
	}

	/**
	 * Background location is a separate runtime permission from Android 10 (API 29) on, so
	 * getMissingPermissions checks three entries there and two on older releases.
	 */
	public static List<String> getRequiredPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}
		return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	static boolean isLocateEnabled() {
		return settings != null && settings.isLocateEnabled();
	}
	
	static boolean isLockEnabled() {
		return settings != null && settings.isLockEnabled();
	}

	static boolean isWipeEnabled(){
		return settings != null && settings.isWipeEnabled();
	}

	/**
	 * Checks the missing permissions.
	 * Returns true if any permission is missing.
	 * */
	static boolean hasMissingPermissions(Context context) {
		return !getMissingPermissions(context).isEmpty();
	}
	
	static void sendAtSettings(Context context){
		synchronized (lock) {
			EvroVioLogger.INSTANCE.logDebugWithTag("ATSettings","Sending AT settings");
			try {
				if (settings != null) {
					String appId;
					String settingsString = null;
					JSONObject settingsValue = null;
					JSONObject jObjectData = new JSONObject();

					jObjectData.put("setting_name", "antitheft_status");
					boolean needsUpdate = false;
					// The checks run in priority order and only the first failing one is reported;
					// for example, missing permissions together with admin off gives
					// permissions_not_granted. Only when all three checks pass is a JSON object of
					// per-command flags sent instead of a string, and alert is always 1.
					if (AntitheftUtils.hasMissingPermissions(context)) {
						settingsString = "permissions_not_granted";
					} else if (!settings.isDeviceAdminActive()) {
						settingsString = "device_admin_off";
					} else if (SharedUtils.isApplicationPINSaved()) {
						JSONObject remoteCommands = new JSONObject();
						remoteCommands.put("lock", AntitheftUtils.isLockEnabled() ? 1 : 0);
						remoteCommands.put("locate", AntitheftUtils.isLocateEnabled() ? 1 : 0);
						remoteCommands.put("wipe", AntitheftUtils.isWipeEnabled() ? 1 : 0);
						remoteCommands.put("alert", 1);
						settingsValue = new JSONObject();
						settingsValue.put("remote_commands", remoteCommands);
						EvroVioLogger.INSTANCE.logDebugWithTag("ATSettings","Remote commands: " + settingsValue + remoteCommands);	
					}else {
						settingsString = "pin_not_set";
					}

					// Both forms are compared as strings with the cached value, whose default is
					// empty, so the first call after clearAtSettings always counts as changed.
					if (settingsString != null) {
						needsUpdate = !settingsString.equals(settings.getAtSettings());
						jObjectData.put("setting_value", settingsString);
					} else if (settingsValue != null) {
						needsUpdate = !settingsValue.toString().equals(settings.getAtSettings());
						jObjectData.put("setting_value", settingsValue);
					}
					if (!needsUpdate) {
						return;
					}

					appId = EvroVioProvider.INSTANCE.getAppId();
					if(appId == null || appId.isEmpty()){
						EvroVioLogger.INSTANCE.logErrorWithTag(logTag, "ATSDK - Utils - sendATSettings: appId is null or empty!");
						return;
					}

					JSONObject pdi = PdiUtils.getPdi(appId);
					if (pdi != null) {
						// The cache is written only on HTTP 200, so any other result or a null PDI
						// leaves the old value in place and the status is sent again on the next
						// call.
						int result = CloudMessenger.sendCloudMessage("connect/settings", "set_one", jObjectData, pdi);
						if (result == HttpURLConnection.HTTP_OK) {
							if (settingsString != null) {
								settings.setAtSettings(settingsString);
							} else if (settingsValue != null) {
								settings.setAtSettings(settingsValue.toString());
							}
							EvroVioLogger.INSTANCE.logDebugWithTag("ATSettings","AT settings sent successfully");
						}

					}
				}

			} catch (JSONException e) {
				EvroVioLogger.INSTANCE.logErrorWithTag(logTag, "ATSDK - Utils - sendATSettings: " + e);
			}
		}
	}
}
