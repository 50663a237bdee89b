package com.lantavia.scanner.server;

import android.os.Bundle;

import com.lantavia.scanner.ResultInfo;

/**
 * The answer of the client's legacy scanner for one path that the falx scan handed over
 * (MSG_LEGACY_SCAN_RESPONSE), addressed to the falx scan with the same request id.
 */
public class LegacyResponseParams extends AbstractScanRequestParams {
	public ResultInfo result;

	public LegacyResponseParams(int requestId, ResultInfo result) {
		super();
		this.requestId = requestId;
		this.result = result;
	}

	public LegacyResponseParams(Bundle bundle) {
		super(bundle);
		result = (ResultInfo) bundle.getSerializable("result");
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = super.toBundle();
		bundle.putSerializable("result", result);
		return bundle;
	}
}
