package com.lantavia.scanner.server;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lantavia.scanner.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers shared by the scan tasks for the cloud requests and answers.
 */
class ScanServerUtils {

	/**
	 * Maps a verdict code of the cloud or the engine to the scan status reported to the client.
	 * Codes outside the known statuses become -307 (malformed answer).
	 */
	static int convertToScanStatus(int code) {
		switch (code) {
			case Constants.FILE_STATUS.CLEAN:
			case Constants.FILE_STATUS.INFECTED:
			case Constants.FILE_STATUS.AGGRESSIVE_ADWARE:
			case Constants.FILE_STATUS.ADWARE:
			case Constants.FILE_STATUS.PUA:
			case 8:
			case Constants.FILE_STATUS.MORE_DATA:
			case Constants.FILE_STATUS.ERROR:
				return code;
			default:
				return -307;
		}
	}

	/**
	 * Package name of the app that installed the package, or null when unknown.
	 */
	static String getInstallSource(Context context, String packageName) {
		try {
			return context.getPackageManager().getInstallerPackageName(packageName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static Long getInstallTime(PackageManager pm, String packageName) {
		try {
			return pm.getPackageInfo(packageName, 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static Long getUpdateTime(PackageManager pm, String packageName) {
		try {
			return pm.getPackageInfo(packageName, 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * One request of a batch is one line of the multi-json body.
	 */
	static String encapsulateRequestForBatchMode(JSONObject request) {
		return request.toString();
	}

	/**
	 * SHA-1 hashes of the signature blocks (META-INF/*.RSA, *.DSA, *.EC) of an APK, or null when
	 * the file cannot be read or is not signed.
	 */
	static JSONArray getHashSignature(String apkPath) {
		if (apkPath == null) {
			return null;
		}
		JSONArray hashes = new JSONArray();
		try (ZipFile zip = new ZipFile(apkPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName().toUpperCase(Locale.ENGLISH);
				if (name.startsWith("META-INF/") && (name.endsWith(".RSA") || name.endsWith(".DSA") || name.endsWith(".EC"))) {
					try (InputStream in = zip.getInputStream(entry)) {
						hashes.put(digest("SHA-1", in));
					}
				}
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
		return hashes.length() > 0 ? hashes : null;
	}

	static String digest(String algorithm, InputStream in) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			md.update(buffer, 0, read);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			sb.append(String.format(Locale.ENGLISH, "%02x", b));
		}
		return sb.toString();
	}

	/**
	 * A readable word for a status code, for the scan log.
	 */
	static String interpretScanResult(int result) {
		switch (result) {
			case Constants.FILE_STATUS.CLEAN:
				return "clean";
			case Constants.FILE_STATUS.INFECTED:
				return "infected";
			case Constants.FILE_STATUS.AGGRESSIVE_ADWARE:
				return "aggressive adware";
			case Constants.FILE_STATUS.ADWARE:
				return "adware";
			case Constants.FILE_STATUS.PUA:
				return "pua";
			case Constants.FILE_STATUS.MORE_DATA:
				return "more data";
			case Constants.FILE_STATUS.ERROR:
				return "error";
			default:
				return result < 0 ? "error " + result : "status " + result;
		}
	}
}
