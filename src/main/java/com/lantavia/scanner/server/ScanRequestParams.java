package com.lantavia.scanner.server;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A scan request: the scan type (see Constants.SCAN_TYPE), the engine flags and the packages or
 * paths to scan.
 */
public class ScanRequestParams extends AbstractScanRequestParams {
	public int scanType;
	public int scanFlags;
	public ArrayList<String> packages;

	public ScanRequestParams(int scanType, int scanFlags, ArrayList<String> packages) {
		super();
		this.scanType = scanType;
		this.scanFlags = scanFlags;
		this.packages = packages;
	}

	public ScanRequestParams(Bundle bundle) {
		super(bundle);
		scanType = bundle.getInt("scan_type");
		scanFlags = bundle.getInt("scan_flags");
		packages = bundle.getStringArrayList("packages");
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = super.toBundle();
		bundle.putInt("scan_type", scanType);
		bundle.putInt("scan_flags", scanFlags);
		bundle.putStringArrayList("packages", packages);
		return bundle;
	}
}
