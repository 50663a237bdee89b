package com.lantavia.scanner.server;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What every message between the scan client and a scan service carries: the id of the request it
 * belongs to. A new request takes the next id of the process.
 */
public abstract class AbstractScanRequestParams {
	private static final AtomicInteger lastRequestId = new AtomicInteger(0);

	public int requestId;

	protected AbstractScanRequestParams() {
		requestId = lastRequestId.incrementAndGet();
	}

	protected AbstractScanRequestParams(Bundle bundle) {
		requestId = bundle.getInt("request_id");
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("request_id", requestId);
		return bundle;
	}
}
