/*
 * Singleton over the "SCAN_SDK_SETTINGS" SharedPreferences that holds scan options, timestamps and
 * the last scan duration, plus a settings JSON kept only in memory. On first creation it moves the
 * SD-mount option over from the "LANTAVIA_SETTINGS" file. Getters supply a default when a key is
 * missing, and setters write with apply, which commits in the background.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

class ScanSettings
{
	private Context appContext = null;
	private SharedPreferences preferences = null;
	/**
	 * Not persisted: it stays null after each process start until setSettingsJson runs, and it is
	 * passed to every upload.
	 */
	private JSONObject settingsJson = null;
	private static ScanSettings instance;

	private ScanSettings(Context context)
	{
		appContext = context.getApplicationContext();

		preferences = appContext.getSharedPreferences("SCAN_SDK_SETTINGS", Context.MODE_PRIVATE);
		migrateLegacySettings();
	}

	/**
	 * The legacy key is removed after copying, so later starts skip this step. Example: a legacy
	 * value of "OFF" sets on-mount to false and on-install to true; any other value sets both to
	 * true.
	 */
	private void migrateLegacySettings()
	{
		SharedPreferences legacyPreferences = appContext.getSharedPreferences("LANTAVIA_SETTINGS", Context.MODE_PRIVATE);
		if (legacyPreferences == null)
		{
			return;
		}

		if (legacyPreferences.contains("SCAN_SD_MOUNT_STATUS"))
		{
			// If sd card scanning has been set off, disable on mount; on install is always enabled
			String cardScanStatus = legacyPreferences.getString("SCAN_SD_MOUNT_STATUS", "");
			if (cardScanStatus.equals("OFF"))
			{
				setOnMount(false);
			}
			else
			{
				setOnMount(true);
			}

			setOnInstall(true);
			legacyPreferences.edit().remove("SCAN_SD_MOUNT_STATUS").apply();
		}
	}

	/**
	 * synchronized so that concurrent first calls create only one instance; the context passed on
	 * later calls is ignored.
	 */
	static synchronized ScanSettings getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ScanSettings(context);
		}
		return instance;
	}

	long getLastBootTimestamp()
	{
		return preferences.getLong("LAST_BOOT_TIMESTAMP", 0L);
	}

	boolean isOnInstall()
	{
		return preferences.getBoolean("ON_INSTALL_STATUS", false);
	}

	boolean isOnMount()
	{
		return preferences.getBoolean("ON_MOUNT_STATUS", false);
	}

	boolean isScanAtBoot()
	{
		return preferences.getBoolean("SCAN_AT_BOOT_STATUS", false);
	}

	void setOnInstall(boolean enable)
	{
		preferences.edit().putBoolean("ON_INSTALL_STATUS", enable).apply();
	}

	void setOnMount(boolean enable)
	{
		preferences.edit().putBoolean("ON_MOUNT_STATUS", enable).apply();
	}

	void setScanAtBoot(boolean enable)
	{
		preferences.edit().putBoolean("SCAN_AT_BOOT_STATUS", enable).apply();
	}

	JSONObject getSettingsJson()
	{
		return settingsJson;
	}

	long getLastQueryScannerToUse()
	{
		return preferences.getLong("LAST_QUERY_SCANNER_TO_USE", 0L);
	}

	/**
	 * Returns -1 until a scan has been timed, and LegacyScanner starts progress timers only for
	 * positive values.
	 */
	long getLastScanDuration()
	{
		return preferences.getLong("LAST_SCAN_DURATION", -1L);
	}

	boolean isOnDownload()
	{
		return preferences.getBoolean("ON_DOWNLOAD_STATUS", false);
	}

	boolean isStorageScanEnabled()
	{
		// Defaults to true, while the other boolean options here default to false.
		return preferences.getBoolean("STORAGE_SCAN_STATUS", true);
	}

	boolean isStoragePermissionGranted()
	{
		return preferences.getBoolean("STORAGE_PERMISSION_GRANTED", false);
	}

	/**
	 * LegacyScanner checks this both before queueing results and before starting an upload task.
	 */
	boolean isUploadEnabled()
	{
		return preferences.getBoolean("UPLOAD_STATUS", false);
	}

	void setSettingsJson(JSONObject settingsJson)
	{
		this.settingsJson = settingsJson;
	}

	void setLastBootTimestamp(long timestamp)
	{
		preferences.edit().putLong("LAST_BOOT_TIMESTAMP", timestamp).apply();
	}

	void setLastQueryScannerToUse(long time)
	{
		preferences.edit().putLong("LAST_QUERY_SCANNER_TO_USE", time).apply();
	}

	void setLastScanDuration(long duration)
	{
		preferences.edit().putLong("LAST_SCAN_DURATION", duration).apply();
	}

	void setOnDownload(boolean enable)
	{
		preferences.edit().putBoolean("ON_DOWNLOAD_STATUS", enable).apply();
	}

	void setStorageScanEnabled(boolean enable)
	{
		preferences.edit().putBoolean("STORAGE_SCAN_STATUS", enable).apply();
	}

	void setStoragePermissionGranted(boolean granted)
	{
		preferences.edit().putBoolean("STORAGE_PERMISSION_GRANTED", granted).apply();
	}

	void setUploadEnabled(boolean enable)
	{
		preferences.edit().putBoolean("UPLOAD_STATUS", enable).apply();
	}
}
