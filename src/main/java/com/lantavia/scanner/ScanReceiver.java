/*
 * Reacts to system broadcasts: on a connectivity change it may start an upload, on boot it stores
 * a timestamp in ScanSettings, on a package install it queues a one-time on-install scan job, and
 * on a media mount it starts a delayed on-mount scan. registerUploadRetry registers one shared
 * instance at runtime for connectivity and package-added only, and unregisterUploadRetry removes
 * it.
 */
package com.lantavia.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.work.Data;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.WorkManagerUtilsKt;

import time.Clock;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkRequest;

public class ScanReceiver extends BroadcastReceiver
{
	/**
	 * The null check in registerUploadRetry makes repeat calls no-ops, so the receiver is never
	 * registered twice.
	 */
	private static BroadcastReceiver mReceiverInstance;

	static public void registerUploadRetry(Context appCtx)
	{
		if (mReceiverInstance == null)
		{
			mReceiverInstance = new ScanReceiver();
			IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addDataScheme("package");
			appCtx.registerReceiver(mReceiverInstance, networkFilter,
					Context.RECEIVER_NOT_EXPORTED);
			appCtx.registerReceiver(mReceiverInstance, packageFilter,
					Context.RECEIVER_NOT_EXPORTED);
		}
	}

	static public void unregisterUploadRetry(Context appCtx)
	{
		if (mReceiverInstance != null)
		{
			// A single unregisterReceiver call removes both filter registrations, because they
			// share this receiver.
			appCtx.unregisterReceiver(mReceiverInstance);
			mReceiverInstance = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context == null || intent == null)
		{
			return;
		}
		String action = intent.getAction();
		if (action == null)
		{
			return;
		}

		BDUtils.logDebugDebug(null, "ScanSDK ScanReceiver onReceive with action = " + action);
		switch (action) {
			case ConnectivityManager.CONNECTIVITY_ACTION:
				// The upload starts only when Scanner is initialized and both the ScanUtils
				// network check and the battery check pass.
				if (Scanner.isInitialized() && ScanUtils.isUnmeteredNetwork(context) && ScanUtils.isBatteryAboveHalf(context))
					Scanner.getInstance().startUpload();
				break;
			case Intent.ACTION_BOOT_COMPLETED:
				ScanSettings.getInstance(context).setLastBootTimestamp(Clock.now());
				break;
			case Intent.ACTION_PACKAGE_ADDED:
				if (intent.getData() != null && Scanner.isInitialized() && Scanner.getInstance().GetOnInstallScanStatus()) {
					// Strips the 8-character "package:" prefix, so "package:com.example.app"
					// becomes "com.example.app".
					String pkgName = intent.getData().toString().substring(8);
					boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

					Data data = new Data.Builder()
							.putString("packageName", pkgName)
							.putBoolean(Intent.EXTRA_REPLACING, replacing)
							.build();
					// If the expedited quota is used up, the request runs as ordinary work instead
					// of being rejected.
					WorkRequest onInstallScanWorkRequest = new OneTimeWorkRequest.Builder(BDScanOnInstallWorker.class).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
							.setInputData(data)
							.build();
					WorkManagerUtilsKt.getSafeWMInstance(context).enqueue(onInstallScanWorkRequest);
				}
				break;
			case Intent.ACTION_MEDIA_MOUNTED:
				if (Scanner.isInitialized() && Scanner.getInstance().GetOnMountScanStatus()) {
					BDScanOnMountWorker.Companion.startDelayedOnMountScan(context);
				}
				break;
			default:
				break;
		}
	}
}
