/*
 * Sends scan requests through a ScanConnections client, tracks their timing and estimated
 * progress, and queues files for a later cloud upload. Each scan entry point calls startScan. If
 * the availability status is not 200, startScan answers the listener at once with that status.
 * Device and storage scans also take a single-permit semaphore, note their start time and start a
 * ProgressTimer sized by the last recorded duration. onScanFinished, called with the same
 * listener, releases the permit, stores the new duration and cancels the timer. addResultToLocalDb
 * queues results for upload, and startUploadTask drains that queue on a background AsyncTask.
 */
package com.lantavia.scanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.bd.android.shared.velroro.KatastifUploader;
import com.lantavia.scanner.katastif.DBKatastifAdapter;
import com.lantavia.scanner.katastif.UploadData;
import com.lantavia.scanner.server.BDScanService;
import com.lantavia.scanner.server.ScanRequestParams;
import com.bd.android.shared.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

class LegacyScanner
{
	protected Context context;
	ScanConnections scanClient;

	private DBKatastifAdapter katastifDb;
	private AsyncTask<Void, Void, Void> uploadTask = null;
	private ScanSettings settings;

	/**
	 * A single permit shared by device and storage scans; isScanning reports true while it is
	 * taken.
	 */
	private Semaphore scanSemaphore = new Semaphore(1);
	/**
	 * activeListener and permitHeld record which listener took the permit, so onScanFinished
	 * releases it only for that same listener.
	 */
	private IResponseScan activeListener = null;
	private boolean permitHeld = false;
	/**
	 * Holds at most one ProgressTimer per listener: startScan adds entries, and
	 * cancelProgressTimer removes them.
	 */
	private ConcurrentHashMap<IResponseScan, ProgressTimer> progressTimers = new ConcurrentHashMap<>();
	/**
	 * abortScan clears this so an aborted run's elapsed time is not saved as the last scan
	 * duration; it is set again when a timed scan takes the permit.
	 */
	private boolean progressEnabled = true;

	private long lastScanStartTime;
	private String scanTag = "";

	/**
	 * The progress callback reads scanPhase, filesScanned and filesTotal on every tick;
	 * setProgress updates the two counts.
	 */
	int scanPhase = 0;
	int filesScanned = 0;
	int filesTotal = 0;

	LegacyScanner(Context context)
	{
		// Only the application context is kept, since it lives as long as the process.
		this.context = context.getApplicationContext();
		this.settings = ScanSettings.getInstance(context);
		this.katastifDb = DBKatastifAdapter.getInstance();
		// Called from the constructor after context is set, so an override can use context.
		this.scanClient = createScanClient();
	}

	/**
	 * Queues the entry only if the file exists, is readable and is at most 104857600 bytes (100
	 * MiB); otherwise it logs why and drops the entry.
	 */
	private void addPackageToLocalDb(File file, String pkgName, int isFile, String bundleId)
	{
		if (file.exists() && file.canRead() && file.length() <= 104857600L)
		{
			BDUtils.logDebugDebug("KATASTIF", "+++++++addtoLocalDB " + pkgName);

			katastifDb.addPackage(pkgName, isFile, bundleId);
		}
		else
		{
			BDUtils.logDebugDebug("KATASTIF", "FILE NOT ADDED IN UPLOAD_DB: file.exists() "+file.exists()+" file.canRead()="+file.canRead() + " file.length()=" +file.length());
		}

	}

	/**
	 * Returns -1000 without a context and -102 when there is no network; otherwise it returns
	 * ServiceController's status code, and startScan treats only 200 as ready.
	 */
	private int checkScanAvailability()
	{
		if (context == null)
		{
			return -1000;
		}

		if (!BDUtils.isNetworkConnected(context))
		{
			return -102;
		}
		else
		{
			return ServiceController.getInstance().getStatusCode();
		}
	}

	/**
	 * Does nothing for a null listener or a listener without a timer.
	 */
	private void cancelProgressTimer(IResponseScan listener)
	{
		if (listener == null)
		{
			return;
		}

		ProgressTimer timer = progressTimers.get(listener);

		if (timer != null)
		{
			timer.cancel();
			progressTimers.remove(listener);
		}
	}

	private void startScan(int type, ArrayList<String> packages, IResponseScan listener)
	{

		int scanStatus = checkScanAvailability();
		if (scanStatus != 200)
		{
			// Example: status -102 with packages [a, b] gives two ResultInfo entries, both with
			// result -102, sent in one ResponseScanFinished call; a request without packages gets
			// a single entry.
			ArrayList<ResultInfo> result = new ArrayList<>();
			if (packages != null)
			{
				for (String p : packages)
				{
					ResultInfo resInfo = new ResultInfo();
					resInfo.sPackage = p;
					resInfo.result = scanStatus;
					result.add(resInfo);
				}
			}
			else
			{
				// Action other than package check
				ResultInfo resInfo = new ResultInfo();
				resInfo.result = scanStatus;
				result.add(resInfo);
			}

			if (listener != null)
			{
				listener.ResponseScanFinished(result);
			}
			return;
		}

		// The request is sent before the permit check, so a second device or storage scan still
		// runs; it just takes no permit and records no duration.
		scanClient.bindScan(new ScanRequestParams(type, getDefaultFlags(), packages), listener);

		// Device and storage scans are timed and report estimated progress
		if (type == 5 || type == 3)
		{
			// tryAcquire never blocks, so only the first timed scan takes the permit and becomes
			// activeListener.
			if (scanSemaphore.tryAcquire())
			{
				activeListener = listener;
				permitHeld = true;
				lastScanStartTime = SystemClock.elapsedRealtime();
				progressEnabled = true;
			}

			// A timer needs a positive recorded duration (the stored default is -1), and each
			// listener gets at most one timer.
			if (getLastScanDuration() > 0 && listener!=null && !progressTimers.containsKey(listener))
			{
				ProgressTimer timer = new ProgressTimer(97, getLastScanDuration(), new ProgressTimer.Callback()
				{
					@Override
					public void onProgressUpdate(int progress)
					{
						// Each tick reports the latest file counts, then the phase, the tag and
						// the timer's progress.
						listener.ResponseScanInProgress(filesScanned, filesTotal);
						listener.ResponseScanInProgress(scanPhase, scanTag, progress);
					}
				});

				progressTimers.put(listener, timer);
				timer.start();
			}
		}
	}

	private void cancelScanRequest(IResponseScan listener)
	{
		scanClient.cancelScan(listener);
	}

	void setScanTag(String scanTag)
	{
		// A null tag keeps the previous one.
		if (scanTag != null)
		{
			this.scanTag = scanTag;
		}
	}

	void setProgress(int scanned, int total)
	{
		this.filesScanned = scanned;
		this.filesTotal = total;
	}

	void startUploadTask()
	{
		if(settings.isUploadEnabled())
		{
			// A new upload starts only when there is no earlier task or the earlier one has
			// finished.
			if(uploadTask == null || uploadTask.getStatus() == AsyncTask.Status.FINISHED)
			{
				uploadTask = new UploadTask().execute();
			}
		}
	}

	void scanDevice(IResponseScan listener)
	{
		startScan(5, null, listener);
	}

	void scanStorage(IResponseScan listener)
	{
		startScan(3, null, listener);
	}

	void scanInstalledPackage(String packageName, IResponseScan listener)
	{
		startScan(2, new ArrayList<>(Arrays.asList(packageName)), listener);
	}

	void scanFilePath(String filePath, IResponseScan listener)
	{
		startScan(1, new ArrayList<>(Arrays.asList(filePath)), listener);
	}

	void scanSingleFile(String filePath, IResponseScan listener)
	{
		startScan(7, new ArrayList<>(Collections.singletonList(filePath)), listener);
	}

	void scanPackages(ArrayList<String> packages, IResponseScan listener)
	{
		startScan(6, packages, listener);
	}


	void requestScanInfo(IResponseScan listener)
	{
		startScan(4, null, listener);
	}

	public void abortScan(IResponseScan listener)
	{
		// A null listener is ignored. Clearing progressEnabled stops onScanFinished from saving
		// this run's duration.
		if (listener == null)
		{
			return;
		}
		progressEnabled = false;
		cancelScanRequest(listener);
	}

	void restoreProgressTimers(ConcurrentHashMap<IResponseScan, ProgressTimer> timers)
	{
		if (timers == null)
		{
			return;
		}
		// Any entry already held for the same listener is replaced.
		progressTimers.putAll(timers);
	}

	/**
	 * Queues a result only if it has a package, snd is set and uploads are enabled. A package
	 * starting with "/" is a file path and needs storage permission; without it a permission
	 * broadcast is sent and nothing is queued. For an installed package without sPath, the APK
	 * path is looked up. The stored name is always the path, not the package name.
	 */
	@SuppressLint("InlinedApi")
	protected void addResultToLocalDb(ResultInfo resInfo)
	{
		if(resInfo == null || resInfo.sPackage == null)
		{
			return;
		}

		if(resInfo.snd == false)
		{
			return;
		}

		if (!settings.isUploadEnabled())
		{
			return;
		}

		String sPackage = resInfo.sPackage;
		boolean isFile = sPackage.startsWith("/");

		if (isFile)
		{
			if (!ScanUtils.hasStoragePermission(context))
			{
				BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
				return;
			}
		}

		String path = resInfo.sPath;
		if (path == null && !isFile)
		{
			path = ScanUtils.getApkPath(context, sPackage);
		}

		if (path == null)
		{
			return;
		}

		addPackageToLocalDb(new File(path), path, isFile ? 1 : 0, resInfo.bundleId);
	}

	/**
	 * Swaps in a fresh one-permit semaphore, so isScanning reports false at once; permitHeld and
	 * activeListener are not touched.
	 */
	void resetScanSemaphore()
	{
		scanSemaphore = new Semaphore(1);
	}

	/**
	 * Returns 0 for a null listener or when the listener has no running timer.
	 */
	int getProgress(IResponseScan listener)
	{
		if (listener == null)
		{
			return 0;
		}

		ProgressTimer timer = progressTimers.get(listener);

		if (timer != null)
		{
			return timer.getProgress();
		}

		return 0;
	}

	/**
	 * Durations are elapsedRealtime differences in milliseconds, stored in ScanSettings so they
	 * outlast this instance.
	 */
	private void recordScanDuration(long duration)
	{
		ScanSettings.getInstance(context).setLastScanDuration(duration);
	}

	long getLastScanDuration()
	{
		return ScanSettings.getInstance(context).getLastScanDuration();
	}

	ConcurrentHashMap<IResponseScan, ProgressTimer> getProgressTimers()
	{
		return progressTimers;
	}

	ScanConnections getScanClient()
	{
		return scanClient;
	}

	/**
	 * Subclasses can override this to send other flags with every request.
	 */
	protected int getDefaultFlags()
	{
		return 0;
	}

	protected ScanConnections createScanClient()
	{
		return new ScanConnections<>(context, new BaseScanHandler(context, this), BDScanService.class);
	}

	/**
	 * Only the listener that holds the permit releases it and records the duration. Example: a
	 * start at 10000 ms and a finish at 70000 ms stores 60000, which sizes the next progress
	 * timer. The timer is cancelled for any listener.
	 */
	void onScanFinished(IResponseScan listener)
	{
		if (permitHeld && listener == activeListener)
		{
			permitHeld = false;
			activeListener = null;
			long scanDuration = SystemClock.elapsedRealtime() - lastScanStartTime;
			if (progressEnabled && scanDuration > 0)
			{
				recordScanDuration(scanDuration);
			}

			scanSemaphore.release();
		}

		cancelProgressTimer(listener);
	}

	/**
	 * Walks the queued entries in order, uploads each readable file, and removes an entry only
	 * once it is uploaded, already exists on the server, or its file is no longer readable.
	 */
	private class UploadTask extends AsyncTask<Void, Void, Void>
	{
		@SuppressLint("InlinedApi")
		@Override
		protected Void doInBackground(Void... params)
		{
			BDUtils.logDebugDebug("KATASTIF", "<<<< UploadTask doInBackground ENTERED>>>>");

			ArrayList<UploadData> list = katastifDb.getAllPackages();

			if (list != null)
			{
				BDUtils.logDebugDebug("KATASTIF", "<<<< UploadTask list size " + list.size() + " >>>>");
			}

			if(list != null && !list.isEmpty())
			{
				for (UploadData data : list)
				{
					// File entries are skipped but kept while storage permission is missing, so
					// the next run tries them again.
					if (data.getIsFile() == 1 && !ScanUtils.hasStoragePermission(context))
					{
						BDUtils.Permissions.sendPermissionBroadcast(context, Manifest.permission.READ_EXTERNAL_STORAGE, false, null);
						continue;
					}

					JSONObject jsonAddInfo = new JSONObject();
					if(!TextUtils.isEmpty(data.getBundleId()))
					{
						try
						{
							jsonAddInfo.put("bundle_id", data.getBundleId());
						}
						catch(JSONException ignored){}
					}

					String path = data.getPkgname();
					// An installed-package entry whose name is not an absolute path is resolved to
					// its APK path.
					if(data.getIsFile() == 0 && !path.startsWith("/"))
					{
						path = ScanUtils.getApkPath(context, data.getPkgname());
					}

					// An unresolvable entry stays in the queue.
					if (path == null)
					{
						continue;
					}

					File f = new File(path);
					if (f.exists() && f.canRead())
					{
						if (BDUtils.isLogEnabled())
						{
							BDUtils.logDebugDebug("KATASTIF",
								"++++UploadTask file upload : size delta: " + (104857600L - f.length())
									+ " ISFILE =  " + data.getIsFile() + " PKG NAME: " + data.getPkgname());
						}

						// Perform upload only when connected to unmetered networks and battery is charged
						if (ScanUtils.isUnmeteredNetwork(context) && ScanUtils.isBatteryAboveHalf(context))
						{
							BdCloudCommResponse rsp = KatastifUploader.upload("apk-reaper", f, settings.getSettingsJson(), jsonAddInfo);

							if (rsp != null)
							{
								// An entry is removed after HTTP 200 with either no error response
								// or error data "file_exists"; any other outcome leaves it queued.
								if (rsp.getHttpResponseCode() == 200)
								{
									JSONObject ev = rsp.getErrorResponse();

									if (ev != null)
									{
										String type = ev.optString("data");
										if (type != null && type.equals("file_exists"))
										{
											katastifDb.deletePackage(data.getPkgname());
											if (BDUtils.isLogEnabled())
											{
												BDUtils.logDebugDebug("KATASTIF",
													"UploadTask file already EXISTS: ISFILE =  " + data.getIsFile() + " PKG NAME: " + data.getPkgname());
											}
										}
									}
									else
									{
										katastifDb.deletePackage(data.getPkgname());
										if (BDUtils.isLogEnabled())
										{
											BDUtils.logDebugDebug("KATASTIF",
												"UploadTask file upload COMPLETED: ISFILE =  " + data.getIsFile() + " PKG NAME: " + data.getPkgname());
										}
									}
								}
							}
						}
						else
						{
							// The whole pass stops at the first entry that meets these conditions,
							// leaving the rest queued for a later run.
							break;
						}
					}
					else
					{
						// Missing or unreadable files are dropped from the queue for good.
						katastifDb.deletePackage(data.getPkgname());
						if (BDUtils.isLogEnabled())
						{
							BDUtils.logDebugDebug("KATASTIF",
								"UploadTask delete from DB - cannot access file: ISFILE =  " + data.getIsFile() + " PKG NAME: " + data.getPkgname());
						}
					}
				}
			}

			if (BDUtils.isLogEnabled())
			{
				BDUtils.logDebugDebug("KATASTIF", " <<< UPLOAD TASK FINISHED LOCAL DATABASE REMAINING: " + katastifDb.countPackages() + " >>>");
			}

			return null;
		}
	}

	/** A device or storage scan holds the scan permit until it finishes. */
	boolean isScanning()
	{
		return scanSemaphore.availablePermits() == 0;
	}
}
