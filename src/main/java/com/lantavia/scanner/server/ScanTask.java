/*
 * Scans installed packages and APK files by turning requested package names and paths into scan
 * items, hashing each one, and sending them to a cloud server in batches of up to 300.
 * doInBackground expands the request by scan type, and scanAll builds the items, reports the ones
 * that already failed, and splits the rest into batches. scanBatch writes and uploads a first
 * request, then sends a second request for items the server answered with 100. All outcomes
 * collect in one shared results list. Items leave the batch list once they get a final result, so
 * each later step sees only pending items.
 */
package com.lantavia.scanner.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bd.android.shared.BDUtils;
import com.lantavia.scanner.ScanUtils;
import com.lantavia.scanner.ScannerManager;
import app.cloud.Hashing;
import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;
import config.ServerConfig;
import time.Clock;
import scanning.BaseTask;
import scanning.DetectionResult;
import scanning.ScanDebug;
import scanning.ScanItem;

/**
 * Progress values travel as Objects: a phase Integer, a message String, a fraction Float (-1 while
 * discovering items) and a batch index Integer.
 */
class ScanTask extends BaseTask<Void, Object, List<DetectionResult>> {

	private static final String TAG = ScannerManager.class.getSimpleName();

	private final Context context;

    private BDScanService.ServiceListener listener;

	/**
	 * Sent as "d" in every first and second request record.
	 */
	private String clientId;

	/**
	 * Status updates per second outside the request phase: 5 allows one every 200 ms, and 0 turns
	 * the throttle off.
	 */
	private int updateRate;

	/**
	 * Holds the first and second request files; scanAll resets it after every batch.
	 */
	private RequestCache requestCache;

	private int scanType;
	/**
	 * Mixed list of package names and paths; any entry that contains a file separator is treated
	 * as a path.
	 */
	private List<String> packageNames = null;
	/**
	 * Counts every item built, including failed ones, and serves as the progress maximum.
	 */
	private int foundCount = 0;
	private long lastProgressTime = 0;
	private PackageManager packageManager = null;

	/**
	 * The request's names are copied into a new list, so the entries doInBackground appends do not
	 * change the request.
	 */
	ScanTask(Context context, ScanRequest scanRequest, BDScanService.ServiceListener listener) {
		this.context = context;
		this.listener = listener;
		scanType = scanRequest.scanType;
		packageManager = context.getPackageManager();
		packageNames = new ArrayList<>();
		if (scanRequest.packageNames != null) {
			packageNames.addAll(scanRequest.packageNames);
		}
		updateRate = 5;
		requestCache = new RequestCache();

		// Lowercasing with a fixed locale keeps the id the same whatever the device language is.
		clientId = BDUtils.getDeviceId(context, true).toLowerCase(Locale.ENGLISH);

		if (BDUtils.debug) {
			ScanDebug.initLog(context);
		}
	}

	/**
	 * Builds one first-request record: version 200, client id, hash, "l" 0 for a package or 1 for
	 * a file, and install data for packages only. putOpt leaves out null values, and a
	 * JSONException returns the record as built so far.
	 */
	private JSONObject buildRequestJson(Context context, final ScanItem item) {
		final PackageManager pm = context.getPackageManager();
		JSONObject object = new JSONObject();
		try {
			if (BDUtils.isLogEnabled()) {
				object.put("_benchmarking", 1);
			}
			object.put("v", 200);
			object.put("d", clientId);
			object.put("h", item.hash);
			if (item.isPackage) {
				object.put("l", 0);
				object.putOpt("is", ScanResultHelper.getInstallerSource(pm, item.path));
				object.putOpt("it", ScanResultHelper.getInstallTime(pm, item.path));
				object.putOpt("ut", ScanResultHelper.getUpdateTime(pm, item.path));
			} else {
				object.put("l", 1);
			}
			// The checksum is kept on the item so loadFromCache can send the same "c" value in the
			// second request.
			item.checksum = ScanResultHelper.getFileChecksum(item.filePath);
			object.putOpt("c", item.checksum);
		} catch (JSONException ignore) {
		}
		return object;
	}

	/* returns -1 if there are no results */
	private int writeSecondBatch(ArrayList<DetectionResult> results, ArrayList<ScanItem> items,
		RequestCache requestCache, int contor) {
		// Handles only items parseResponse left at status 100: each gets a cached record in the
		// second request, or a -303 result if none can be built. It returns -308 on cancel, -312
		// on a write failure, 0 when at least one record was written and closed, and -1 when there
		// is nothing to send.
		int cached = 0;
		for (int i = 0; i < items.size(); i++) {
			if (isCancelled()) {
				return -308;
			}
			ScanItem item = items.get(i);
			if (100 == item.status) {
				// This phase fills 0.8 to 0.9 of the batch; for example, item 150 of 300 gives 0.8
				// + 0.1 * 0.5 = 0.85.
				float overallProgress = 0.8f + (0.1f * i / items.size());
				reportProgress(3, null, overallProgress, contor);
				if (loadFromCache(item)) {
					if (!requestCache.writeRequest(2, ScanResultHelper.serializeJson(item.json))) {
						BDUtils.logError(TAG, "cache write error on second request");
						return -312;
					}
					cached++;
				} else {
					final DetectionResult result = new DetectionResult();
					result.packageName = item.path;
					result.statusCode = -303;
					result.digest = item.hash;
					results.add(result);
					// Nulling instead of removing keeps the loop indices valid, and removeNulls
					// compacts the list afterwards.
					items.set(i, null);
				}
			}
		}
		removeNulls(items);
		if (cached > 0) {
			if (!requestCache.closeRequest(2)) {
				BDUtils.logError(TAG, "cache write error on closing second request");
				return -312;
			}
			return 0;
		}
		return -1;
	}

	/**
	 * Entry i of the response array answers items.get(i), so the server must reply in request
	 * order with no more entries than items. Status 100 keeps the item pending, 255 becomes -307,
	 * and any other code gives a final detection that is also sent to the listener.
	 */
	private boolean parseResponse(String packet, ArrayList<DetectionResult> results,
		ArrayList<ScanItem> items) {
		try {
			final JSONArray array = new JSONArray(packet);
			for (int i = 0; i < array.length(); i++) {
				final JSONObject jsonObject = array.getJSONObject(i);
				// A missing status_code throws, the method returns false, and items already nulled
				// stay in the list for reportBatchError to skip.
				final int statusCode = jsonObject.getInt("status_code");
				// Items with 100 stay in the list with that status, which makes them candidates
				// for the second request; items with 255 are reported as -307.
				if (100 == statusCode || 255 == statusCode) {
					if (255 == statusCode) {
						DetectionResult result = new DetectionResult();
						result.packageName = items.get(i).path;
						result.digest = items.get(i).hash;
						result.statusCode = -307;
						results.add(result);
						items.set(i, null);
					} else {
						items.get(i).status = statusCode;
					}
				} else {
					final DetectionResult result = new DetectionResult();
					// set returns the replaced item, which gives this result its path and hash.
					final ScanItem item = items.set(i, null);
					result.packageName = item.path;
					result.digest = item.hash;
					applyStatus(jsonObject, result);
					listener.onDetection(result);
					BDUtils.logDebug("LOG_ROBIN", result.toString());
					results.add(result);
				}
			}
			removeNulls(items);
			return true;
		} catch (JSONException e) {
			BDUtils.logError(TAG, "ScanSDK - Scanner - ParseRequestAnswer: " + Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * Gives the same code to every item still pending, then clears the list so later steps find
	 * nothing left to do.
	 */
	private static void reportBatchError(ArrayList<DetectionResult> results,
		ArrayList<ScanItem> items, int code) {
		for (final ScanItem item : items) {
			// Nulls remain when parseResponse stops partway through.
			if (item != null) {
				final DetectionResult result = new DetectionResult();
				result.packageName = item.path;
				result.digest = item.hash;
				result.statusCode = code;
				BDUtils.logDebug("LOG_ROBIN", result.toString());
				results.add(result);
			}
		}
		items.clear();
	}

	/* returns null unless the scan has to stop with the given results */
	private ArrayList<DetectionResult> scanBatch(
		ArrayList<DetectionResult> results, ArrayList<ScanItem> items, int contor) {
		int status = writeFirstBatch(results, items, requestCache, contor);
		// -1 means no item in this batch could be hashed; their results are already recorded, so
		// the scan moves on to the next batch.
		if (status == -1) {
			return null;
		}
		if (status != 0) {
			reportBatchError(results, items, status);
			return results;
		}
		if (isCancelled()) {
			reportBatchError(results, items, -308);
			return results;
		}
		reportProgress(3, null, 0.7f, contor);
		// One wrapper, pointed at the configured server, is used for both uploads.
		CloudCommWrapper cloudCommWrapper = new CloudCommWrapper();
		cloudCommWrapper.overrideServer(ServerConfig.getServerUrl(context));
		CloudResponse response = cloudCommWrapper.uploadFile(null, requestCache.getFirstRequestFile(),
			"application/x-multi-json");

		// On any error, handleHttpResponse has already reported and cleared every pending item, so
		// writeSecondBatch finds no items, returns -1 and ends the batch without a second upload.
		handleHttpResponse(response, results, items);
		status = writeSecondBatch(results, items, requestCache, contor);
		if (status == -1) {
			return null;
		}
		if (status != 0) {
			reportBatchError(results, items, status);
			return results;
		}
		reportProgress(3, null, 0.90000004f, contor);
		response = cloudCommWrapper.uploadFile(null, requestCache.getSecondRequestFile(),
			"application/x-multi-json");
		handleHttpResponse(response, results, items);
		return null;
	}

	private ArrayList<DetectionResult> handleHttpResponse(CloudResponse response,
		ArrayList<DetectionResult> results, ArrayList<ScanItem> items) {
		// A null response gets the same -102 code as an offline device.
		if (response == null) {
			reportBatchError(results, items, -102);
			return results;
		}
		if (response != null) {
			final int code = response.getStatusCode();
			// Any HTTP status other than 200 becomes the status code of each pending item.
			if (200 != code) {
				reportBatchError(results, items, code);
				return results;
			}
			if (isCancelled()) {
				reportBatchError(results, items, -308);
				return results;
			}
			if (!parseResponse(response.getBody(), results, items)) {
				reportBatchError(results, items, -307);
				return results;
			}
		}
		return null;
	}

	/* returns null if interrupted */
	private ArrayList<DetectionResult> scanAll(List<String> scanItems) {
		// Returns null when cancelled while items are being built or after the batches finish; an
		// early stop returns the batch's result list.
		ArrayList<DetectionResult> results = new ArrayList<>();
		List<ScanItem> items = buildScanItems(scanItems);
		if (items == null) {
			return null;
		}
		// An empty request yields a single result with code 0 and no package name.
		if (items.isEmpty()) {
			final DetectionResult result = new DetectionResult();
			result.statusCode = 0;
			result.packageName = null;
			result.statusMessage = null;
			BDUtils.logDebug("LOG_ROBIN", result.toString());
			results.add(result);
			return results;
		}
		// Items that buildScanItems already marked, with -305 for a missing file or -301 for an
		// unknown package, are reported without being hashed.
		for (Iterator<ScanItem> iterator = items.iterator(); iterator.hasNext(); ) {
			final ScanItem item = iterator.next();
			if (0 != item.status) {
				iterator.remove();
				final DetectionResult result = new DetectionResult();
				result.packageName = item.path;
				result.statusCode = item.status;
				BDUtils.logDebug("LOG_ROBIN", result.toString());
				results.add(result);
			}
		}
		// When offline, each remaining item gets -102 and no request is sent.
		if (!BDUtils.isNetworkConnected(context)) {
			for (Iterator<ScanItem> iterator = items.iterator(); iterator.hasNext(); ) {
				final ScanItem item = iterator.next();
				iterator.remove();
				final DetectionResult result = new DetectionResult();
				result.packageName = item.path;
				result.statusCode = -102;
				BDUtils.logDebug("LOG_ROBIN", result.toString());
				results.add(result);
			}
			return results;
		}
		ArrayList<ScanItem> partialItems = new ArrayList<>();
		// contor counts batches from 0; for example, 650 items make batches of 300, 300 and 50
		// with contor 0, 1 and 2.
		for (int itemIndex = 0, contor = 0; itemIndex < items.size(); contor++) {
			partialItems.clear();
			for (int i = 0; i < 300 && itemIndex < items.size(); i++, itemIndex++) {
				partialItems.add(items.get(itemIndex));
			}
			ArrayList<DetectionResult> status = scanBatch(results, partialItems, contor);
			// The reset runs before the early return too, so every batch starts with empty request
			// files.
			requestCache.reset();
			if (status != null) {
				return status;
			}
		}
		if (isCancelled()) {
			return null;
		}
		return results;
	}

	/**
	 * Mapped codes 1, 2, 4 and 8 also take status_message and then fall through to store the code;
	 * "snd" equal to 1 marks the item as uploaded.
	 */
	private static void applyStatus(JSONObject jsonObject, DetectionResult result) {
		if (result == null || jsonObject == null) {
			return;
		}
		final int statusCode = parseStatusCode(jsonObject);
		switch (statusCode) {
			case 1:
			case 2:
			case 4:
			case 8:
				result.statusMessage = jsonObject.optString("status_message", null);
				// falls through
			default:
				result.statusCode = statusCode;
		}
		result.uploaded = 1 == jsonObject.optInt("snd", 0);
	}

	private static void removeNulls(ArrayList<ScanItem> items) {
		for (Iterator<ScanItem> iterator = items.iterator(); iterator.hasNext(); ) {
			if (iterator.next() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * A path that does not exist gets -305, an existing file is kept only if its name ends in
	 * .apk, and a directory is walked later. Any other entry is a package name, which gets -301 if
	 * not installed. Returns null on cancel.
	 */
	@SuppressLint("InlinedApi")
	private List<ScanItem> buildScanItems(List<String> toScan) {
		List<ScanItem> result = new ArrayList<>();
		ArrayList<File> requestedDirs = new ArrayList<>();
		for (int i = 0; i < toScan.size(); i++) {
			if (isCancelled()) {
				return null;
			}
			final String item = toScan.get(i);
			final ScanItem scanItem = new ScanItem();

			if (item.contains(File.separator)) {
				// Without storage permission a broadcast is sent, but scanning goes on.
				if (!ScanUtils.hasStoragePermission(context)) {
					BDUtils.Permissions.sendPermissionBroadcast(context, "android.permission.READ_EXTERNAL_STORAGE", false, null);
				}
				// file scanning
				scanItem.isPackage = false;
				final File f = new File(item);
				if (!f.exists()) {
					scanItem.status = -305;
					scanItem.path = item;
					result.add(scanItem);
					foundCount++;
				} else if (f.isFile()) {
					if (f.getName().toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
						scanItem.path = item;
						scanItem.filePath = f.getPath();
						result.add(scanItem);
						foundCount++;
					}
				} else {
					requestedDirs.add(f);
				}
				continue;
			}
			// package scanning
			reportProgress(1, item, -1.0f, 0);
			scanItem.isPackage = true;
			scanItem.path = item;
			try {
				final PackageManager pm = context.getPackageManager();
				final PackageInfo pkg = pm.getPackageInfo(item, 0);
				if (pkg == null) {
					scanItem.status = -301;
				} else {
					// The package's source APK is the file that writeFirstBatch hashes.
					scanItem.filePath = pkg.applicationInfo.sourceDir;
				}
			} catch (PackageManager.NameNotFoundException nnfe) {
				scanItem.status = -301;
			}
			result.add(scanItem);
			foundCount++;
		}
		// APKs found under requested directories are added after all directly named entries.
		List<String> files = findApkFiles(requestedDirs.toArray(new File[requestedDirs.size()]));
		for (int i = 0; files != null && i < files.size(); i++) {
			if (isCancelled()) {
				return null;
			}
			final String file = files.get(i);
			final ScanItem scanItem = new ScanItem();
			scanItem.isPackage = false;
			scanItem.path = file;
			scanItem.filePath = file;
			result.add(scanItem);
			foundCount++;
		}
		return result;
	}

	/**
	 * Defaults to -307 when the server gives no status_code; otherwise the raw code goes through
	 * ScanResultHelper.mapStatusCode.
	 */
	private static int parseStatusCode(JSONObject jsonObject) {
		int statusCode = -307;
		try {
			final int rawSatuts = jsonObject.getInt("status_code");
			statusCode = ScanResultHelper.mapStatusCode(rawSatuts);
		} catch (JSONException e) {
			/* Missing code from server!? */
		}
		return statusCode;
	}

	/**
	 * Fills t.json from DeviceLockViewModel's cached result, or for packages builds it from
	 * PackageInfo with components and permissions. It then adds the same client fields as the
	 * first request. Returns false on null JSON, a package without a file path, or an exception.
	 */
	@SuppressLint("WrongConstant")
	private boolean loadFromCache(ScanItem t) {
		final PackageManager pm = context.getPackageManager();
		try {
			if (t != null) {
				t.json = DeviceLockViewModel.getCachedResult(t.filePath, t.hash, t.isPackage);
				if (t.json == null && t.isPackage) {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						t.path,
						PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS |
							PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS |
							PackageManager.GET_PERMISSIONS);
					t.json = DeviceLockViewModel.buildResultFromPackage(packageInfo, t.hash);
				}
				if (t.json != null && !(t.isPackage && t.filePath == null)) {
					final JSONObject object = t.json;
					if (BDUtils.isLogEnabled()) {
						object.put("_benchmarking", 1);
					}
					object.put("d", clientId);
					object.put("v", 200);
					if (t.isPackage) {
						object.putOpt("is", ScanResultHelper.getInstallerSource(pm, t.path));
						object.putOpt("it", ScanResultHelper.getInstallTime(pm, t.path));
						object.putOpt("ut", ScanResultHelper.getUpdateTime(pm, t.path));
					}
					object.putOpt("c", t.checksum);
					return true;
				}
			}
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			BDUtils.logError(TAG, "Exception ERROR: " + Log.getStackTraceString(e));
		}
		return false;
	}

	/**
	 * Walks the directories depth-first with a stack of canonical paths. pathSet records visited
	 * directories so a directory reached through links is listed once, and apkSet drops duplicate
	 * APKs. Returns null on null input or cancel, and the order of the result is not defined.
	 */
	private List<String> findApkFiles(File[] initDirs) {
		if (initDirs == null) {
			return null;
		}
		// queue stores the canonical full paths
		Set<String> apkSet = new HashSet<>();
		Set<String> pathSet = new HashSet<>();
		Stack<String> queue = new Stack<>();

		for (File f : initDirs) {
			try {
				queue.add(f.getCanonicalPath());
			} catch (IOException e) {
				BDUtils.logError(TAG, "ScanSDK - Scanner - GetAPKsFromDir: " + e.toString());
			}
		}

		while (!queue.empty()) {
			if (isCancelled()) {
				return null;
			}
			String fPath = queue.pop();
			pathSet.add(fPath);
			File currentDir = new File(fPath);
			if (!currentDir.exists()) {
				continue;
			}
			File[] entries = currentDir.listFiles();
			if (entries == null) {
				continue;
			}
			for (File tempFile : entries) {
				try {
					final String path = tempFile.getCanonicalPath();

					/* skip the legacy emulated storage path */
					if (path.startsWith("/storage/emulated/legacy")) {
						continue;
					}

					reportProgress(1, path, -1.0f, 0);

					File currentFile = new File(path);
					if (isCancelled()) {
						return null;
					}
					if (currentFile.exists()) {
						if (currentFile.isDirectory()) {
							// Checking both the visited set and the stack keeps a directory from
							// being queued twice.
							if (!pathSet.contains(path) && !queue.contains(path)) {
								queue.push(path);
							}
						} else {
							if (currentFile.getName()
								.toLowerCase(Locale.ENGLISH)
								.endsWith(".apk") && currentFile.exists()) {
								apkSet.add(path);
							}
						}
					}
				} catch (IOException e) {
					BDUtils.logError(TAG, "ScanSDK - Scanner - GetAPKsFromDir: " + e.toString());
				}
			}
		}
		return new ArrayList<>(apkSet);
	}

	/* returns -1 if no results */
	private int writeFirstBatch(ArrayList<DetectionResult> results, ArrayList<ScanItem> items,
		RequestCache requestCache, int contor) {
		// Hashes each item and writes its record to the first request, spreading progress over 0
		// to 0.7 of the batch: item 150 of 300 gives 0.35. Return values follow writeSecondBatch:
		// -308, -312, 0 or -1.
		int cached = 0;
		final int max = items.size();

		for (int i = 0; i < items.size(); i++) {
			if (isCancelled()) {
				return -308;
			}
			final ScanItem item = items.get(i);
			final DetectionResult result = new DetectionResult();
			result.packageName = item.path;
			float overallProgress = (float) i / max * 0.7f;
			reportProgress(2, item.path, overallProgress, contor);
			item.hash = Hashing.md5File(item.filePath);
			// Only files that fail to hash are dropped; they get -310 when storage state is 3,
			// otherwise -303. Packages that fail to hash are still sent.
			if (!item.isPackage && item.hash.equals("digesterror")) {
				if (ScanUtils.getStorageState() == 3) {
					result.statusCode = -310;
				} else {
					result.statusCode = -303;
				}
				BDUtils.logDebug("LOG_ROBIN", result.toString());
				item.status = result.statusCode;
				results.add(result);
				items.set(i, null);
				continue;
			}
			if (!requestCache.writeRequest(1,
				ScanResultHelper.serializeJson(buildRequestJson(context, item)))) {
				BDUtils.logError(TAG, "cache write error on first request");
				return -312;
			}
			cached++;
		}
		removeNulls(items);
		if (cached > 0) {
			if (!requestCache.closeRequest(1)) {
				BDUtils.logError(TAG, "cache write error on closing first request");
				return -312;
			}
			return 0;
		}
		return -1;
	}



	@Override
	protected void onPostExecute(List<DetectionResult> result) {
		if (!isCancelled() && listener != null) {
			// A copy goes to the listener so it does not share the task's list; cancelled runs
			// report through onCancelled instead.
			listener.onResults(new ArrayList<>(result));
		}
		if (BDUtils.debug) {
			if (result != null) {
				String statusMessage, timestamp;
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
				timestamp = sdf.format(cal.getTime());
				for (DetectionResult r : result) {
					statusMessage = r.statusMessage;
					if (statusMessage == null) {
						// A result without a message is logged as "clean" for code 0, otherwise as
						// "none".
						if (r.statusCode == 0) {
							statusMessage = "clean";
						} else {
							statusMessage = "none";
						}
					}
					ScanDebug.writeLog(
						timestamp + "\t" +
							((r.digest != null && !r.digest.equals("digesterror")) ? r.digest : "\t-N/A-\t") +
							"\t" +
							statusMessage + "(" + ScanResultHelper.describeStatus(r.statusCode) + ")" +
							"\t" +
							r.packageName);
				}
			}
			ScanDebug.writeLog("STOP");
		}
		BDUtils.logDebug("LOG_ROBIN", "AM TERMINAT");
		// onFinished runs after every completed run, including ones with no listener results.
		this.listener.onFinished();
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			ArrayList<DetectionResult> res = new ArrayList<DetectionResult>();
			DetectionResult result = new DetectionResult();
			result.statusCode = -308;
			res.add(result);
			listener.onResults(res);
			listener.onFinished();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (values != null) {
			if (listener != null) {
				// foundCount starts at 0 and goes up once for each built item; the clamp keeps
				// max at 1 or more.
				int max = Math.max(foundCount==-1?1:foundCount, 1);
				int phase = (Integer) values[0];
				String message = (String) values[1];

				float p = (float) values[2];
				int fileCounter = (int) values[3];

				// overall is the number of batches, and current is the percent of all batches
				// done: max 650 gives overall 3, and batch 2 at fraction 0.5 gives 2.5 / 3 * 100,
				// about 83.
				int overall = (int) Math.ceil(max / 300.0f);
				int current = Math.round(((float) fileCounter + p) / overall * 100f);
				BDUtils.logDebug("scan progress",
					"packages=" + max + ", batch=" + fileCounter + "/" + overall + ", total=" + current);

				// Example: batch 2 at fraction 0.5 with max 650 gives 600 + 0.5 * 50 = 625.
				int progress = fileCounter * 300 +
					(int) (Math.max(p, 0f) * Math.min(300, max - fileCounter * 300));
				listener.onProgress(progress, max);
				if (phase != 3) {
					if (updateRate == 0) {
						listener.onStatusUpdate(phase, message, current);
					} else {
						long now = Clock.now();
						// With updateRate 5 this lets at most one status update through every 200
						// ms.
						if (now - lastProgressTime >= 1000 / updateRate) {
							listener.onStatusUpdate(phase, message, current);
							lastProgressTime = now;
						}
					}
				} else { // always update status during the request phase
					listener.onStatusUpdate(phase, message, current);
				}
			}
		}
	}

	@Override
	protected List<DetectionResult> doInBackground(Void... params) {
		List<DetectionResult> results = new ArrayList<>();
		if (scanType == 4) {
			if (ScanUtils.getStorageState() == 3) {
				List<DetectionResult> res = new ArrayList<DetectionResult>();
				DetectionResult result = new DetectionResult();
				result.statusCode = -310;
				res.add(result);
				return res;
			}
		}
		switch (scanType) {
			case 5:
				packageNames.addAll(getUserAppPackages());
				if (ScanUtils.hasStoragePermission(context)) {
					packageNames.addAll(ScanUtils.getMountedStorageRoots());
				} else {
					BDUtils.Permissions.sendPermissionBroadcast(context, "android.permission.READ_EXTERNAL_STORAGE", false, null);
				}
				break;
			case 3:
				packageNames.addAll(getUserAppPackages());
				break;
			case 4:
				if (!ScanUtils.hasStoragePermission(context)) {
					BDUtils.Permissions.sendPermissionBroadcast(context, "android.permission.READ_EXTERNAL_STORAGE", false, null);
					DetectionResult result = new DetectionResult();
					result.statusCode = -318;
					results.add(result);
					return results;
				}
				packageNames.addAll(ScanUtils.getMountedStorageRoots());
				break;
		}
		return scanAll(packageNames);
	}

	/**
	 * Leaves out every app whose flags include FLAG_SYSTEM, which covers updated system apps as
	 * well.
	 */
	protected ArrayList<String> getUserAppPackages() {
		final ArrayList<String> packages = new ArrayList<>();
		for (ApplicationInfo packageInfo : packageManager
			.getInstalledApplications(PackageManager.GET_META_DATA)) {
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			packages.add(packageInfo.packageName);
		}
		return packages;
	}
}
