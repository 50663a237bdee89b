/*
 * Turns non-zero results from the Falx scan dispatcher into LMB_FALX_INFECTED_SCAN events.
 * onGranted registers a listener that only adds each scan event to a ThreadedQueue. The queue's
 * process callback builds and posts the event, so the listener itself does no event work.
 * onRevoked removes the listener, stops the queue and drops the package manager and dispatcher
 * references.
 */
package app.defaults;

import android.content.pm.PackageManager;

import app.device.AppStateManager;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.antimalware.falx.FalxApkInfo;
import com.lantavia.antimalware.falx.events.FalxScanEvent;
import com.lantavia.antimalware.falx.events.ScanEventDispatcher;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;
import reporting.ErrorReporter;
import scan.ScanEventListener;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;

public class FalxScanMonitor extends BaseMonitor {


	private static FalxScanMonitor instance;

	private FalxScanMonitor() {
		super(new HashSet<>(Collections.singletonList(EventType.LMB_FALX_INFECTED_SCAN)));
	}

	private final AppStateManager appStateManager = AppStateManager.getInstance();

	private PackageManager packageManager;
	private ScanEventDispatcher scanEvents;
	/**
	 * One queue owned by the monitor for its whole life; ScanListener feeds it and process takes
	 * items from it.
	 */
	private final ScanEventHandler scanHandler = new ScanEventHandler();
	private ScanListener scanListener;
	
	public synchronized static FalxScanMonitor getInstance() {
		if (instance == null) {
			instance = new FalxScanMonitor();
		}
		return instance;
	}

	@Override
	public void onGranted(AppContext context) {
		this.packageManager = context.getPackageManager();
		scanEvents = ScanEventDispatcher.getInstance();
		scanListener = new ScanListener();
		scanEvents.addListener(scanListener);
	}

	@Override
	public void onRevoked(AppContext context) {
		scanEvents.removeListener(scanListener);
		scanHandler.stop();
		scanListener = null;
		scanEvents = null;
		packageManager = null;
	}

	private void onScanEvent(FalxScanEvent scanEvent) {
		// A result code of 0 produces no event; every other code does.
		if (scanEvent.resultCode == 0) {
			return;
		}
		FalxApkInfo apkInfo = scanEvent.apkInfo;
		if (apkInfo == null) {
			// A missing apkInfo is reported as an error rather than posted, since every event
			// field below comes from it.
			ErrorReporter.getInstance().report(new NullPointerException("apkInfo"));
			return;
		}

		Event2 lambadaEvent = new Event2(EventType.LMB_FALX_INFECTED_SCAN);

		String packageName = apkInfo.packageName;
		String apkPath = apkInfo.apkPath;
		boolean isAppInstalled = false;
		//when we don't have a package name we'll just send the other apk params
		if (packageName != null) {
			// Tracking by the install sensor is only a first check; the path comparison below
			// narrows it.
			isAppInstalled = AppInstallSensor.getInstance().isPackageTracked(packageName);
		}

		JSONArray certificates = new JSONArray();
		// Certificate strings are copied in order into a JSON array for the event.
		for(String certificate : apkInfo.certs) {
			certificates.put(certificate);
		}

		lambadaEvent
				.put(EventField.STRING_PACKAGE_NAME, packageName)
				.put(EventField.STRING_FALX_APK_PATH, apkPath)
				.put(EventField.STRING_MD5, apkInfo.md5)
				.put(EventField.STRING_DEX_MD5, apkInfo.dexMd5)
				.put(EventField.ARRAY_CERTIFICATES, certificates)
				.put(EventField.INTEGER_FALX_SCAN_CODE, scanEvent.resultCode)
				.put(EventField.STRING_FALX_SCAN_MESSAGE, scanEvent.detail);

		if (isAppInstalled) {
			//check APK path
			String installedApkPath = null;
			if (packageName != null) {
				installedApkPath = appStateManager.getApkPath(packageName);
			}
			// The app counts as installed only if its current APK path equals the scanned one; a
			// tracked package scanned from a copy at another path gives false.
			isAppInstalled = (installedApkPath != null && installedApkPath.equals(apkPath));
		}
		lambadaEvent.put(EventField.BOOLEAN_IS_APP_INSTALLED, isAppInstalled);
		postEvent(lambadaEvent);
	}

	private class ScanListener implements ScanEventListener {
		@Override
		public void onEvent(FalxScanEvent event) {
			scanHandler.add(event);
		}
	}

	private class ScanEventHandler extends ThreadedQueue<FalxScanEvent> {

		public ScanEventHandler() {
			super(null, "FalxScan", false, 10000, 60);
		}

		@Override
		public void process(AppContext context, FalxScanEvent item) {
			// Called by the queue for each item added through ScanListener.
			onScanEvent(item);
		}
	}


}
