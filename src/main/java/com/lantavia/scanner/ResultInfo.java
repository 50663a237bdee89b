package com.lantavia.scanner;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Wrapper object containing the verdict for one scanned package or APK file. It travels from the
 * scan service to the caller inside a Bundle and in the results file, so it is Serializable.
 */
public class ResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Package name, or the file path for a storage APK
	 */
	public String sPackage;

	/**
	 * Path of the scanned APK file
	 */
	public String sPath;

	/**
	 * Scan status: 0 clean, a positive threat code, or a negative error code
	 */
	public int result;

	/**
	 * Threat name, or a description of the status
	 */
	public String sThreatName;

	/**
	 * MD5 of the scanned file
	 */
	public String md5;

	/**
	 * The cloud asks for the file to be uploaded
	 */
	public boolean snd;

	/**
	 * Hash that ties an installed package's base APK and its splits together
	 */
	public String bundleId;

	/**
	 * Install information sent to the engine with the file; not carried across processes
	 */
	public transient JSONObject metaInformation;

	/**
	 * The splits of the package must be scanned too
	 */
	public boolean scanSplits;

	/**
	 * The verdict is final and wins over other verdicts for the same package
	 */
	public boolean forceFinalDetection;

	@Override
	public String toString() {
		return "ResultInfo{" +
				"sPackage='" + sPackage + '\'' +
				", sPath='" + sPath + '\'' +
				", result=" + result +
				", sThreatName='" + sThreatName + '\'' +
				", md5='" + md5 + '\'' +
				", snd=" + snd +
				", bundleId='" + bundleId + '\'' +
				'}';
	}
}
