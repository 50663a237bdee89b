/*
 * Accepts scan commands over a Messenger, runs each scan as a FalxScanTask on a shared cached
 * thread pool, and reports back to the caller. FalxMessageHandler turns each message bundle into
 * parameters and routes it through the static run helpers to private methods on the service.
 * Started tasks are kept in a map by request id so that stop and legacy-response messages can find
 * them. FalxGlueCallback adds two outgoing messages to the base callback: a request for the caller
 * to run a legacy scan, and a revert report carrying the error. The static crash reporter has to
 * be set through setReporter before onCreate, which hands it to the SDK.
 */
package com.lantavia.scanner.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.antimalware.falx.BDAVException;
import com.lantavia.antimalware.falx.BDAVSDK;
import com.lantavia.scanner.CustomizableAsyncTask;
import com.lantavia.scanner.ResultInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service that handles start/stop scan commands sent through a Messenger.
 */
public class BDFalxService extends Service {

	/**
	 * Static, so one pool serves every instance of the service; a cached pool adds threads on
	 * demand, so concurrent scans do not wait for one another.
	 */
	private static ExecutorService asyncExecutor = Executors
			.newCachedThreadPool();
	private static final String TAG = "ScannerFalx";

	/**
	* The service will call back to the caller when some error occurs during
	* Falx scan.
	*/
	public static final int MSG_REVERT_SCAN_V2 = 1003;

	/**
	 * MSG_LEGACY_SCAN is sent to the caller by legacyScan; MSG_LEGACY_SCAN_RESPONSE is the reply
	 * the caller sends back with the result.
	 */
	public static final int MSG_LEGACY_SCAN = 1004;
	public static final int MSG_LEGACY_SCAN_RESPONSE = 1005;
	/**
	 * Reply Messenger from the latest MSG_START_SCAN; each new start overwrites it, and startScan
	 * hands the current value to the new callback.
	 */
	Messenger mCaller;
	Messenger mMessenger = new Messenger(new FalxMessageHandler());
	private BDAVSDK mAVSDK;
	private static ICrashReporter reporter;

	class FalxMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {

			case BDScanService.MSG_INIT_PROCESS:
				runInitAntimalwareProcess(BDFalxService.this,
						bundle.getString("nimbus_id"));
				break;

			case BDScanService.MSG_START_SCAN:
				// Has to be set before runStartScan, because startScan reads mCaller to build the
				// callback.
				mCaller = msg.replyTo;
				ScanRequestParams startParams = new ScanRequestParams(bundle);
				BDUtils.reportMessage(reporter, String.format(Locale.ENGLISH,
						"BDFalxService MSG_START_SCAN for %d", startParams.requestId));
				runStartScan(BDFalxService.this, startParams);
				break;
				
			case BDScanService.MSG_STOP_SCAN:
				// Stop reuses the start parameter parser and reads only requestId from it.
				AbstractScanRequestParams stopParams = new ScanRequestParams(
						bundle);
				BDUtils.reportMessage(reporter, String.format(Locale.ENGLISH,
						"BDFalxService MSG_STOP_SCAN for %d", stopParams.requestId));
				runStopScan(BDFalxService.this, stopParams.requestId);
				break;

			case MSG_LEGACY_SCAN_RESPONSE:
				LegacyResponseParams params = new LegacyResponseParams(bundle);
				BDUtils.reportMessage(reporter, String.format(Locale.ENGLISH,
						"BDFalxService MSG_LEGACY_SCAN_RESPONSE for %d", params.requestId));
				runLegacyScanResponse(BDFalxService.this, params.requestId,
						params.result);
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Lets stop and legacy-response messages reach the task started under the same request id; a
	 * later start with the same id replaces the entry.
	 */
	private ConcurrentHashMap<Integer, FalxScanTask> hashMap = new ConcurrentHashMap<Integer, FalxScanTask>();

	public static class FalxGlueCallback extends BDScanService.GlueCallback implements
			IFalxScanAccess {

		FalxGlueCallback(Context context, int scanRequestId, Messenger caller) {
			super(context, scanRequestId, caller);
		}

		@Override
		public void revertScanner(Throwable t, String lastFile, ArrayList<String> target,
				int scanType) {
			// The receiver reads these bundle keys; PID carries this process's id alongside the
			// error, the last file's md5 and the scan target.
			Message msg = Message.obtain(null, MSG_REVERT_SCAN_V2, 0, 0);
			Bundle bundle = new Bundle();

			bundle.putInt("request_id", scanRequestId);
			bundle.putSerializable("exception", t);
			bundle.putString("last_file_md5", lastFile);
			bundle.putStringArrayList("target", target);
			bundle.putInt("scan_type", scanType);
			bundle.putInt("PID", android.os.Process.myPid());

			msg.setData(bundle);

			try {
				caller.send(msg);
			} catch (RemoteException e) {
                BDUtils.logDebugError(TAG, "revertScanner: RemoteException" + Log.getStackTraceString(e));
			}
		}

        @Override
        public void legacyScan(ArrayList<String> scanTarget) {
            Message msg = Message.obtain(null, MSG_LEGACY_SCAN, 0, 0);
            Bundle bundle = new Bundle();

            bundle.putInt("request_id", scanRequestId);
            bundle.putStringArrayList("target", scanTarget);
            msg.setData(bundle);

            try {
                caller.send(msg);
            } catch (RemoteException e) {
                BDUtils.logDebugError(TAG, "legacyScan: RemoteException" + Log.getStackTraceString(e));
            }
        }
	}

	public interface IFalxScanAccess extends BDScanService.IScanAccess {
		void legacyScan(ArrayList<String> scanTarget);

		void revertScanner(Throwable t, String lastFile, ArrayList<String> target, int scanType);
	}

	static void runInitAntimalwareProcess(BDFalxService service, String nimbusId) {
		service.initAntimalwareProcess(nimbusId);
	}

	static void runLegacyScanResponse(BDFalxService service, int requestId,
			ResultInfo result) {
		service.legacyScanResponse(requestId, result);
	}

	static void runStartScan(BDFalxService service, ScanRequestParams params) {
		service.startScan(params);
	}

	static ICrashReporter getReporterForHandler() {return reporter;}
	public static ICrashReporter getReporter() {return reporter;}

	static void runStopScan(BDFalxService service, int scanRequestId) {
		service.stopScan(scanRequestId);
	}

	/**
	 * A result for an id that is unknown or already removed is dropped.
	 */
	private void legacyScanResponse(int requestId, ResultInfo result) {
		FalxScanTask task = hashMap.get(requestId);
		if (task != null) {
			task.queueLegacyResult(result);
		}
	}

	private void initAntimalwareProcess(String nimbusId) {
		BDUtils.logDebugDebug("LOG_GEO", "LOG_GEO: BDFalxService initAntimalwareProcess with nimbusId=" + nimbusId);
		BdCloudComm.initialize(this, nimbusId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		BDUtils.logDebugDebug(TAG, "onBind done");
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The reporter is read here, so a reporter set after the service is created does not reach
		// the SDK.
		mAVSDK = new BDAVSDK(this, reporter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAVSDK != null) {
			try {
				// Errors from destroy are ignored so that shutdown goes on.
				mAVSDK.destroy();
			} catch (BDAVException e) {
				// SKIP 
			}
		}
	}

	public static void setReporter(ICrashReporter reporter) {
		BDFalxService.reporter = reporter;
	}

	private void startScan(ScanRequestParams params) {
		FalxGlueCallback responseScanCallback = new FalxGlueCallback(this,
				params.requestId, mCaller);

		FalxScanTask task = new FalxScanTask(this, params, responseScanCallback);
		// Example: types 1, 2 and 7 pass only the first package, 3 to 5 pass no arguments, and 6
		// passes the whole list; any other type leaves the task unstarted.
		switch (params.scanType) {
		case 1:
		case 2:
		case 7:
			// Needs at least one package; an empty list makes get(0) throw
			// IndexOutOfBoundsException.
			task.executeOnExecutor(asyncExecutor, params.packages.get(0));
			break;
		case 3:
		case 4:
		case 5:
			task.executeOnExecutor(asyncExecutor, new String[0]);
			break;
		case 6:
			task.executeOnExecutor(asyncExecutor,
					params.packages.toArray(new String[params.packages.size()]));
			break;
		}

		// Tasks that finished on their own leave the map here.
		hashMap.values().removeIf(t -> t.getStatus() == AsyncTask.Status.FINISHED);
		hashMap.put(params.requestId, task);
	}

	private void stopScan(int scanRequestId) {
		// Removing before cancelling means a second stop for the same id finds nothing and does
		// nothing.
		CustomizableAsyncTask task = hashMap.remove(scanRequestId);

		if (task != null) {
			// Cancels with interruption allowed. The task is removed from the map.
			task.cancel(true);
		}
	}
}
