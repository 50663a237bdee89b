package com.lantavia.scanner.server;

import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;

import com.lantavia.scanner.Constants.AMC_JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Builds the manifest-and-hashes report of the second legacy request, from the APK file or, for an
 * installed app, from its PackageInfo.
 */
class ManifestHashHelper {

	/**
	 * Reports the MD5 of every entry of the APK under "h". Returns null when the file is not a
	 * readable APK (no AndroidManifest.xml).
	 */
	static JSONObject buildFromApk(String apkPath, String fileMd5, boolean isInstalledApp) {
		if (apkPath == null) {
			return null;
		}
		try (ZipFile zip = new ZipFile(apkPath)) {
			if (zip.getEntry("AndroidManifest.xml") == null) {
				return null;
			}
			JSONObject hashes = new JSONObject();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				try (InputStream in = zip.getInputStream(entry)) {
					hashes.put(entry.getName(), ScanServerUtils.digest("MD5", in));
				}
			}
			JSONObject report = new JSONObject();
			report.put(AMC_JSON.APK_MD5, fileMd5);
			report.put(AMC_JSON.HASHES, hashes);
			report.put(AMC_JSON.FILE_LOCATION, isInstalledApp ? 0 : 1);
			return report;
		} catch (IOException | NoSuchAlgorithmException | JSONException e) {
			return null;
		}
	}

	/**
	 * Reports the package name, version, permissions and components of an installed app.
	 */
	static JSONObject buildFromPackageInfo(PackageInfo pi, String fileMd5) {
		if (pi == null) {
			return null;
		}
		try {
			JSONObject report = new JSONObject();
			report.put(AMC_JSON.PACKAGE_NAME, pi.packageName);
			report.put(AMC_JSON.HASHES, fileMd5);
			report.put(AMC_JSON.FILE_LOCATION, 0);

			JSONObject manifest = new JSONObject();
			manifest.put(AMC_JSON.VERSION_CODE, pi.versionCode);
			manifest.putOpt(AMC_JSON.VERSION_NAME, pi.versionName);
			if (pi.requestedPermissions != null) {
				manifest.put(AMC_JSON.USES_PERMISSION, new JSONArray(pi.requestedPermissions));
			}
			JSONObject application = new JSONObject();
			application.put(AMC_JSON.ACTIVITIES, names(pi.activities));
			application.put(AMC_JSON.SERVICES, names(pi.services));
			application.put(AMC_JSON.RECEIVERS, names(pi.receivers));
			application.put(AMC_JSON.PROVIDERS, names(pi.providers));
			manifest.put(AMC_JSON.APPLICATION, application);
			report.put(AMC_JSON.MANIFEST, manifest);
			return report;
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONArray names(ComponentInfo[] components) {
		JSONArray names = new JSONArray();
		if (components != null) {
			for (ComponentInfo component : components) {
				names.put(component.name);
			}
		}
		return names;
	}
}
