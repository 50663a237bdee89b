package com.lantavia.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.bd.android.shared.BDUtils;
import com.lantavia.scanner.server.BDFalxService;
import com.lantavia.scanner.server.LegacyResponseParams;

import java.util.ArrayList;

/**
 * The falx scanner: scans with the engine in BDFalxService. When the engine fails
 * (MSG_REVERT_SCAN_V2) the request is redone by the legacy scanner and later scans use it for a
 * while; paths the engine hands over (MSG_LEGACY_SCAN) are scanned by the legacy scanner and the
 * answers sent back to the falx scan.
 */
class FallbackScanner extends LegacyScanner {
	private LegacyScanner legacyScanner;

	FallbackScanner(Context context) {
		super(context);
	}

	@Override
	protected ScanConnections createScanClient() {
		return new ScanConnections<>(context, new LegacyScanHandler(context, this), BDFalxService.class);
	}

	private synchronized LegacyScanner getLegacyScanner() {
		if (legacyScanner == null) {
			legacyScanner = new LegacyScanner(context);
		}
		return legacyScanner;
	}

	/**
	 * The falx scan of requestId failed: its listener gets the results of the legacy scanner for
	 * the same targets, and the scanner falls back to legacy.
	 */
	void revertScanner(Throwable cause, String lastPackage, ArrayList<String> target, int processId, int requestId, int actionType) {
		IResponseScan listener = getScanClient().getListener(requestId);
		getScanClient().finishScan(requestId);
		onScanFinished(listener);

		if (Scanner.isInitialized()) {
			Scanner.getInstance().fallbackToV2(cause, lastPackage);
		}
		// The engine runs in the scan service; a service in another process that failed is ended.
		if (processId != android.os.Process.myPid()) {
			android.os.Process.killProcess(processId);
		}
		LegacyScanner legacy = getLegacyScanner();
		if (target != null && !target.isEmpty()) {
			legacy.scanPackages(target, listener);
		} else if (actionType == 5) {
			legacy.scanDevice(listener);
		} else if (actionType == 3) {
			legacy.scanStorage(listener);
		} else {
			legacy.requestScanInfo(listener);
		}
	}

	/**
	 * Scans the handed-over paths with the legacy scanner and sends each answer back to the falx
	 * scan of requestId.
	 */
	void scanWithLegacy(ArrayList<String> target, final int requestId) {
		final ScanServiceConnection connection = getScanClient().getConnection(requestId);
		getLegacyScanner().scanPackages(target, new IResponseScan() {
			@Override
			public void ResponseScanFinished(ArrayList<ResultInfo> results) {
				if (connection == null || connection.mMessenger == null || results == null) {
					return;
				}
				for (ResultInfo result : results) {
					Message msg = Message.obtain(null, BDFalxService.MSG_LEGACY_SCAN_RESPONSE, 0, 0);
					Bundle data = new LegacyResponseParams(requestId, result).toBundle();
					msg.setData(data);
					try {
						connection.mMessenger.send(msg);
					} catch (RemoteException e) {
						BDUtils.logDebugError("ScannerFalx", "legacy response not sent: " + e);
					}
				}
			}

			@Override
			public void ResponseScanInProgress(int progress, String packageName, int statusCode) {
			}
		});
	}
}
