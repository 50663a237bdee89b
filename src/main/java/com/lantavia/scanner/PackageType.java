package com.lantavia.scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One package or APK file being scanned by the legacy (cloud) scanner, with what the two cloud
 * requests need about it.
 */
public class PackageType {
	/**
	 * Package name, or the file path for a storage APK
	 */
	public String sName;

	/**
	 * 0 while the item is still to be sent, otherwise its status code
	 */
	public int sStatus;

	public boolean bIsInstalledApp;

	public String apkPath;

	public String fileMD5;

	/**
	 * Manifest and hashes report sent in the second request
	 */
	public JSONObject jsnMandH;

	public JSONArray certificateHashes;
}
