/*
 * Takes scan commands over a Messenger and runs each start as a LegacyScanner on a shared cached
 * thread pool. ScanMessageHandler parses every bundle into ScanRequestParams, then stops a scan,
 * initializes cloud communication or starts a scan, and tracks running scanners by request id.
 * GlueCallback is the per-scan bridge: it turns scanner callbacks into messages to the start
 * message's replyTo, each carrying request_id, and saves final results through ScanUtils before
 * signalling completion. onCreate initializes RequestCache before the service is bound.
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

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.lantavia.scanner.IResponseScan;
import com.lantavia.scanner.ResultInfo;
import com.lantavia.scanner.ScanUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service that handles start/stop scan commands sent through a Messenger.
 */
public class BDScanService extends Service {

	private static ExecutorService asyncExecutor = Executors
			.newCachedThreadPool();

    /**
    * The service will call back to the caller, after finishing a scan.
    */
	public static final int MSG_SCAN_FINISHED = 4;
	/**
	* The service will call back to the caller when a scan progress is available.
	*/
	public static final int MSG_SCAN_PROGRESS = 3;
	public static final int MSG_SCAN_START_UPLOAD = 6;
	public static final int MSG_SCAN_ADD_UPLOAD_RECORD = 5;
	
	
	/**
	 * Codes 0 to 2 are commands this service receives, which BDFalxService reuses; codes 3 to 6
	 * travel the other way, from GlueCallback to the caller.
	 */
	public static final int MSG_STOP_SCAN = 2;
	public static final int MSG_START_SCAN = 1;
	public static final int MSG_INIT_PROCESS = 0;

	private Messenger mMessenger = new Messenger(new ScanMessageHandler());

	/**
	 * Request id to running scanner, read on stop to cancel the scanner and written on start.
	 */
	private ConcurrentHashMap<Integer, LegacyScanner> runningThreadsMap = new ConcurrentHashMap<Integer, LegacyScanner>();


    /**
     * Gives same-package code the raw map of the given instance.
     */
    static ConcurrentHashMap getRunningThreadsMap(BDScanService bdScanService) {
        return bdScanService.runningThreadsMap;
    }
    static ExecutorService getAsyncExecutor() {return asyncExecutor;
    }


    public static class GlueCallback implements IScanAccess {


        protected Context mContext;

        int scanRequestId;
		Messenger caller;

        /**
         * Set by the two-int ResponseScanInProgress and copied into every progress message; both
         * stay 0 until that call.
         */
        private int mScannedCount = 0;
        private int mToScanCount = 0;

		GlueCallback(Context context, int scanRequestId, Messenger caller) {
            mContext = context;
            this.scanRequestId = scanRequestId;
            this.caller = caller;
		}

		@Override
		public void ResponseScanFinished(ArrayList<ResultInfo> scanInfo) {
		    Message msg = Message.obtain(null, MSG_SCAN_FINISHED, 0, 0);
		    Bundle bundle = new Bundle();

		    bundle.putInt("request_id", scanRequestId);
		    // Results are stored before the caller is told the scan finished, and they are stored
		    // even when caller is null.
		    ScanUtils.saveScanResults(mContext, scanRequestId, scanInfo);

		    msg.setData(bundle);

		    try {
		        if (caller != null) {
					caller.send(msg);
				}
            } catch (RemoteException e) {
                // A RemoteException here means the message was not delivered; it is printed only
                // when logging is on.
                if (BDUtils.isLogEnabled())
                    e.printStackTrace();
            }
		}

		@Override
		public void ResponseScanInProgress(int action_type, String packageScanned, int progress) {
            Message msg = Message.obtain(null, MSG_SCAN_PROGRESS, 0, 0);
            Bundle  bundle = new Bundle();

            bundle.putInt("request_id", scanRequestId);
            bundle.putInt("action_type", action_type);
            bundle.putString("package_analyzed", packageScanned);
            bundle.putInt("progress", progress);
            bundle.putInt("SCANNED_COUNT", mScannedCount);
            bundle.putInt("TO_SCAN_COUNT", mToScanCount);
            msg.setData(bundle);

            try {
				if (caller != null) {
					caller.send(msg);
				}
            } catch (RemoteException e) {
                if (BDUtils.isLogEnabled())
                    e.printStackTrace();
            }
		}
		
		@Override
		public void ResponseScanInProgress(int scanned_count, int to_scan_count) {
		      this.mScannedCount = scanned_count;
		      this.mToScanCount = to_scan_count;
		}

		@Override
		public void addUploadRecord(ResultInfo result) {
		    // Only results with snd set reach the caller; all others are ignored.
		    if(!result.snd) {
		        return;
            }

			Message msg = Message.obtain(null, MSG_SCAN_ADD_UPLOAD_RECORD, 0, 0);

			Bundle bundle = new Bundle();
			bundle.putInt("request_id", scanRequestId);
			bundle.putSerializable("result", result);

			msg.setData(bundle);
            try {
				if (caller != null) {
					caller.send(msg);
				}
            } catch (RemoteException e) {
                if (BDUtils.isLogEnabled())
                    e.printStackTrace();
            }
		}

		@Override
		public void startUpload() {
			Message msg = Message.obtain(null, MSG_SCAN_START_UPLOAD, 0, 0);


			Bundle bundle = new Bundle();
			bundle.putInt("request_id", scanRequestId);
			msg.setData(bundle);
            try {
				if (caller != null) {
					caller.send(msg);
				}
            } catch (RemoteException e) {
                if (BDUtils.isLogEnabled())
                    e.printStackTrace();
            }
		}
	}
	
	/**
	 * Scan response callbacks with upload support.
	 */
	public interface IScanAccess extends IResponseScan{
		public void addUploadRecord(ResultInfo result);
		
		public void startUpload();
		
	}
	private class ScanMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

		    Bundle bundle = msg.getData();
            // Parsed for every message, although init reads only nimbus_id from the raw bundle.
            ScanRequestParams params = new ScanRequestParams(bundle);
			switch (msg.what) {
			case MSG_STOP_SCAN: {
                // An unknown id makes cancel a no-op, and remove runs either way.
                LegacyScanner runningThread = runningThreadsMap.get(params.requestId);
				if (runningThread != null) {
					runningThread.cancel(true);
				}
				runningThreadsMap.remove(params.requestId);
				break;
			}
			
			case MSG_INIT_PROCESS: {
				initAntimalwareProcess(bundle.getString("nimbus_id"));
				break;
			}
			case MSG_START_SCAN: {
                GlueCallback responseScanCallback = new GlueCallback(BDScanService.this, params.requestId, msg.replyTo);

                LegacyScanner legacyScanner = new LegacyScanner(BDScanService.this, params,
                        responseScanCallback);
                // Starts the scanner with no arguments; it takes everything from params.
                legacyScanner.executeOnExecutor(getAsyncExecutor());
                // Scanners that finished on their own leave the map here.
                runningThreadsMap.values().removeIf(t -> t.getStatus() == AsyncTask.Status.FINISHED);
                // put replaces any entry under the same id without cancelling the scanner it held.
                getRunningThreadsMap(BDScanService.this).put(params.requestId, legacyScanner);
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	}

	public void initAntimalwareProcess(String nimbusId) {
		BDUtils.logDebugDebug("LOG_GEO", "LOG_GEO: BDScanService initAntimalwareProcess with nimbusId=" + nimbusId);
		BdCloudComm.initialize(BDScanService.this, nimbusId);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		RequestCache.initialize(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return Service.START_NOT_STICKY;
	}
}
