/*
 * Keeps device-wide settings in one private preferences file behind a single shared instance: EULA
 * acceptance, a hashed password and its length, device identifiers, name, version code and licence
 * flags. initialize must run before any static accessor, since each of those reads the shared
 * instance directly. Construction first moves values out of two legacy preference files, then
 * deletes keys that are no longer used, then records the first install time. Getters fall back to
 * fixed defaults when a key is absent.
 */
package com.bd.android.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import app.cloud.Hashing;

class GlobalSettings {
	/**
	 * Set only by initialize; static accessors called before that dereference null.
	 */
	private static GlobalSettings instance = null;
	private SharedPreferences prefs = null;
	private Context context;
	/**
	 * First install time in milliseconds, or the construction time if the package lookup fails.
	 */
	private long installTime = 0;
	

	private GlobalSettings(Context context){
		this.context = context;
		prefs = context.getSharedPreferences("GLOBAL_SHARED_SETTINGS", Context.MODE_PRIVATE);
		
		// Runs before the cleanup below so migrated keys land in the new file first.
		migrateLegacyPreferences();

		//--> Cleanup redundant keys
		if (prefs.contains("PREF_PASSWORD_SYNC")) prefs.edit().remove("PREF_PASSWORD_SYNC").apply();
		if (prefs.contains("CLIENT_ID")) prefs.edit().remove("CLIENT_ID").apply();

		try {
			installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			installTime = System.currentTimeMillis();
		}
	}

	//---------------------------------------------------------------------------------
	// MIGRATION
	//---------------------------------------------------------------------------------

	private void migrateLegacyPreferences() {
		// from legacy pref names/value names
		SharedPreferences pfs;
		pfs = context.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
		// Each legacy key is removed from its old file once copied, so a later start finds nothing
		// to migrate and keeps any newer value.
		if (pfs != null && pfs.contains("EULA_ACCEPTED_2")) {
			boolean accepted = pfs.getBoolean("EULA_ACCEPTED_2", false);
			pfs.edit().remove("EULA_ACCEPTED_2").apply();
			// The old key name ends in _2; the value is stored under EULA_ACCEPTED, the key
			// isEulaAccepted reads.
			prefs.edit().putBoolean("EULA_ACCEPTED", accepted).apply();
		}

		pfs = context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE);
		if (pfs != null) {
			if (pfs.contains("PREF_PASSWORD_MD5")) {
				String val = pfs.getString("PREF_PASSWORD_MD5", null);
				pfs.edit().remove("PREF_PASSWORD_MD5").apply();
				prefs.edit().putString("PREF_PASSWORD_MD5", val).apply();
			}
			if (pfs.contains("PREF_PASSWORD_LEN")) {
				int val = pfs.getInt("PREF_PASSWORD_LEN", 0);
				pfs.edit().remove("PREF_PASSWORD_LEN").apply();
				prefs.edit().putInt("PREF_PASSWORD_LEN", val).apply();
			}
		}
	}
	//---------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------
	// static get/set methods
	//---------------------------------------------------------------------------------

	synchronized static boolean isEulaAccepted() {
		return instance.prefs.getBoolean("EULA_ACCEPTED", false);
	}

	synchronized static GlobalSettings getInstance() {
		return instance;
	}

	synchronized static long getStartLoggingTimestamp() {
		return instance.prefs.getLong("START_LOGGING_TIMESTAMP", 0);
	}

	/**
	 * Only the first call builds the instance; later calls ignore their context and return the
	 * existing one.
	 */
	synchronized static GlobalSettings initialize(Context context) {
		if (instance == null)
			instance = new GlobalSettings(context);
		return instance;
	}

	synchronized static void setEulaAccepted(boolean isAccepted){
		instance.prefs.edit().putBoolean("EULA_ACCEPTED",isAccepted).apply();
	}

	synchronized static void setStartLoggingTimestamp(long time){
		instance.prefs.edit().putLong("START_LOGGING_TIMESTAMP",time).apply();
	}
	//---------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------
	// get/set methods
	//---------------------------------------------------------------------------------

	boolean checkPassword(String password) {
		// The stored hash defaults to an empty string, so with no password set the result rests on
		// whether the new hash also equals that empty string.
		String md5 = Hashing.md5(password);
		String restoredMd5 = getPasswordMd5();
		boolean res = restoredMd5.equals(md5);
		if (res) {
			// fix password length
			int len = prefs.getInt("PREF_PASSWORD_LEN", -1);
			// A missing length reads as -1 and so is always rewritten; a stored 4 with an accepted
			// six-character password becomes 6.
			if (len != password.length()) {
				prefs.edit().putInt("PREF_PASSWORD_LEN", password.length()).apply();
			}
		}
		return res;
	}

	String getPasswordMd5() {
		return prefs.getString("PREF_PASSWORD_MD5", "");
	}

	int getPasswordLength() {
		return prefs.getInt("PREF_PASSWORD_LEN", 0);
	}

	boolean isPasswordSyncEnabled() {
		return prefs.getBoolean("PREF_PASSWORD_SYNC_1", false);
	}

	int getAppVersionCode() {
		return prefs.getInt("app_version_code", -1);
	}

	String getDeviceId() {
		// The older device id key is deleted on read and never copied, so only DEVICE_ID_3 is
		// returned, or null.
		if (instance.prefs.contains("DEVICE_ID_2")) {
			// drop the obsolete device id key
			instance.prefs.edit().remove("DEVICE_ID_2").apply();
		}
		return instance.prefs.getString("DEVICE_ID_3", null);
	}

	String getDeviceName() {
		String deviceName = prefs.getString("device_name_new", null);
		// Empty or absent names fall back to the platform model string.
		if (deviceName == null || deviceName.length() == 0) {
			deviceName = Build.MODEL;
		}
		// The stored copy is trimmed, so " Pixel " is saved as "Pixel" while this call still
		// returns " Pixel ".
		setDeviceName(deviceName); // persist the resolved name
		return deviceName;
	}

	String getLabsDeviceId() {
		return instance.prefs.getString("PREF_LABS_DEVICE_ID", null);
	}

	boolean isThirdPartyLicensed() {
		return prefs.getBoolean("THIRD_PARTY_LICENSE_STATUS", false);
	}

	boolean hasPassword() {
		// True for any non-empty stored hash; an empty string is treated as no password.
		return getPasswordMd5().length() > 0;
	}

	void setAppVersionCode(int versionCode) {
		prefs.edit().putInt("app_version_code", versionCode).apply();
	}

	void setPassword(String password) {
		// The hash and length are written in one edit so they stay paired.
		if (password != null) {
			String md5 = Hashing.md5(password);
			prefs.edit()
					.putString("PREF_PASSWORD_MD5", md5)
					.putInt("PREF_PASSWORD_LEN", password.length())
					.apply();
		}
		else {
			// A null password clears both the hash and the length, so hasPassword then returns
			// false.
			prefs.edit()
					.remove("PREF_PASSWORD_MD5")
					.remove("PREF_PASSWORD_LEN")
					.apply();
		}
	}

	void setPasswordSyncEnabled(boolean enabled) {
		prefs.edit().putBoolean("PREF_PASSWORD_SYNC_1", enabled).apply();
	}

	void setDeviceId(String deviceId) {
		instance.prefs.edit().putString("DEVICE_ID_3", deviceId).apply();
	}

	void setDeviceName(String deviceName) {
		if (deviceName == null) {
			prefs.edit().remove("device_name_new").apply();
		}
		else {
			// Names are trimmed on save; a null name removes the key, so the next getDeviceName
			// falls back to the model again.
			prefs.edit().putString("device_name_new", deviceName.trim()).apply();
		}
	}

	void setLabsDeviceId(String labsDeviceId) {
		instance.prefs.edit().putString("PREF_LABS_DEVICE_ID", labsDeviceId).apply();
	}

	void setThirdPartyLicensed(boolean licensed) {
		prefs.edit().putBoolean("THIRD_PARTY_LICENSE_STATUS", licensed).apply();
	}

	//---------------------------------------------------------------------------------
}
