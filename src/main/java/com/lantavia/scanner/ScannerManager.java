/*
 * Keeps one process-wide scanner manager that picks between a legacy scanner and a falx-based
 * scanner and passes every scan request to whichever one is active. The first initialize call
 * builds the instance: it creates the package database adapter, applies the settings JSON, selects
 * a scanner, registers the upload retry, clears old scan results and creates a notification
 * channel. Later initialize calls only run the scanner selection again. Selection keeps the legacy
 * scanner for a configurable number of minutes after revertToLegacy records a revert time, and
 * uses falx otherwise. The shutdown method turns every scan setting off and clears the singleton,
 * so getInstance throws until initialize is called again.
 */
package com.lantavia.scanner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.ServiceController;
import com.bd.android.shared.SharedUtils;

import com.bd.android.shared.R;
import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.scanner.katastif.DBKatastifAdapter;
import com.lantavia.scanner.server.BDFalxService;
import org.greenrobot.eventbus.EventBus;
import app.events.contract.KeyValueStore;
import time.Clock;
import nativeloader.ErrorWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class ScannerManager
  {

	private LegacyScanner scanner;
	private Context context; // the application context
	private ServiceController featureFlags;
	private ScanSettings settings;
	private KeyValueStore config;
	private ICrashReporter callback;


	private static ScannerManager instance = null;

	private boolean legacyFallback = false;  // true for a certain amount of time (configurable, but 1min if not set in config )
	private long revertTime = 0; //the time when we reverted to legacy (use in conjuction with legacyFallback variable)

	private static boolean forceLegacyAtInit = false;


	@SuppressWarnings("unused")
	private void scheduleScannerQuery(final Context context){

        // Returns early unless a full day has passed since the last recorded query. For example, a
        // query 23 hours ago is skipped, while one 25 hours ago starts a new thread that runs the
        // synchronous query away from the caller's thread.
        long deltaTime = TimeUnit.DAYS.toMillis(1); //not configurable ; 1day
		long currentTime = Clock.now();
		long lastTimeScannerRequested= settings.getLastQueryScannerToUse();

		if (currentTime - lastTimeScannerRequested < deltaTime){
			return ;
		} else {
			BDUtils.logDebug("INS", "scheduling scanner use query");
            BDUtils.reportMessage(callback, "scheduling scanner use query");
		}

        new Thread(new Runnable() {
            @Override
            public void run() {
	            BDUtils.logDebug("INS", "querying for scanner type");
                BDUtils.reportMessage(callback, "querying for scanner type");
                ScannerHelper.queryScannerToUseSync(context, callback);
            }
        }).start();
	}


    /**
	 * Selects the scanner to use; reverts to the legacy scanner if a revert happened recently.
     *
	 */
	private void selectScanner() {


        // When this flag is set, a LegacyScanner is created directly and the incomplete-scan
        // check, the time window and the saved scanner type are all skipped.
        if(forceLegacyAtInit){
	        BDUtils.logDebug("INS", "V2 scanner forced at initialization");
            BDUtils.reportMessage(callback, "V2 scanner forced at initialization");
            scanner = new LegacyScanner(context);
            return;
        }

      int countIncompleteScans = ScannerHelper.getIncompleteScans(context);

      if ( countIncompleteScans > 0) {
		//incomplete scans mean the app got killed during a scan
		  BDUtils.logDebug("INS", "countIncompleteScans = " + countIncompleteScans + " app got killed during scan ! ");
          BDUtils.reportMessage(callback, "app got killed during scan");
		  BDUtils.reportMessage(callback, "countIncompleteScans=" + countIncompleteScans);
          BDUtils.reportMessage(callback, BDUtils.getDeviceId(context, true).toLowerCase(Locale.ENGLISH));
          // The counter is reset after reporting so that the same killed scan is not reported
          // again on the next selection.
          ScannerHelper.resetIncompleteScans(context);
          ScannerHelper.reportFallbackAsync(context, callback);
	  } else {
	     	BDUtils.logDebug("INS", "countIncompleteScans = " + countIncompleteScans);
	  }


      long deltaTime;
      // For example, a stored value of 5 gives 300000 ms. With no store, as after
      // initializeDefault, the window is 60000 ms.
      if(config != null ){
          //value in config is given in minutes
          deltaTime = TimeUnit.MINUTES.toMillis(config.getSize("delta_time_scan_v2"));
      } else {
          deltaTime = TimeUnit.MINUTES.toMillis(1);
      }

      //check if we are inside the time interval in which we should revert to L scanner :  |current_time - revert_time| <= deltaTime
          legacyFallback = (Math.abs(Clock.now() - revertTime) <= deltaTime);

          scheduleScannerQuery(context.getApplicationContext());

          // scanner type: 1 = falx, 0 = legacy
          if(! legacyFallback) {
            BDUtils.reportMessage(callback, "set FALX scanner");
            ScannerHelper.saveScannerToUse(context, 1);
          } else {
            BDUtils.reportMessage(callback, "reverting to legacy scanner");
              ScannerHelper.saveScannerToUse(context, 0);
          }

       	// The saved value is read back, so the stored choice decides which scanner runs. An
       	// existing scanner object is kept when it is already the right kind, so calling initialize
       	// again does not rebuild it.
       	if (ScannerHelper.getScannerToUse(context)== 0){

            // A new LegacyScanner replaces a missing or falx scanner, and a RuntimeException is
            // reported even on the first selection, when scanner is still null.
            if(scanner == null || scanner instanceof FallbackScanner) {
                BDUtils.logDebug("INS", "forcing scanner to use: legacy");
                BDUtils.reportError(callback, new RuntimeException("forcing scanner to use:legacy"));
                scanner = new LegacyScanner(context);
            }else
            {
                BDUtils.logDebug("INS", "already legacy scanner");
            }
        		} else {

            if(scanner instanceof FallbackScanner) {
                BDUtils.logDebug("INS", "already using falx based scanner");
            }else {
                // On the first selection scanner is null, so no switch is reported and the
                // FallbackScanner is simply created.
                if (scanner != null) {
                    BDUtils.logDebug("INS", "forcing scanner to use: falx");
                    BDUtils.reportError(callback, new RuntimeException("forcing scanner to use: falx"));
                }
                scanner = new FallbackScanner(context );
            }
        }

	}

	private void createNotificationChannel() {
		// Notification channels exist only from API 26, so older devices skip this. The channel is
		// low-importance and its description has {app_name_long} replaced by the app's long name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			List<NotificationChannel> channelList = new ArrayList<NotificationChannel>();
			NotificationChannel notificationChannel = new NotificationChannel(
				context.getString(R.string.FGND_SERVICES_ID),
				context.getString(R.string.notif_cat_foreground_services),
				NotificationManager.IMPORTANCE_LOW);

			notificationChannel.setDescription(context.getString(R.string.notif_cat_foreground_services_desc)
				.replace("{app_name_long}",
					context.getString(R.string.app_name_long)));
			channelList.add(notificationChannel);

			NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
			if (mNotificationManager != null) {
				mNotificationManager.createNotificationChannels(channelList);
			}
		}
	}

	public static ScannerManager getInstance() {
		// Throws NotInitializedException instead of returning null, so any call made before
		// initialize fails straight away.
		if (instance == null) {
			throw new NotInitializedException(
				"ScanSDK was called in a receiver while Scanner hasn't been yet initialized. " +
                    "This should be fixed in your code. Either the call to Scanner.initialize() is missing, " +
                    "or it happens too late. It should be called before service is started, generally in your " +
					"Application onCreate method");
		}

		return instance;
	}

	public static  void initializeDefault(Context context){

        // Passes no settings JSON, key-value store or crash reporter, so the fallback window is 1
        // minute and reports go to a null callback.
        forceLegacyAtInit = false;
        ScannerManager.initialize(context, null, null, null);
    }

    // Synchronized so that concurrent first calls create only one instance. Once an instance
    // exists, the arguments are ignored and only selectScanner runs again.
    public static synchronized void initialize ( Context context, JSONObject info, KeyValueStore keyValueStore,
                                    ICrashReporter antitheftCallback)
	{

    if (instance == null) {

	    DBKatastifAdapter.create(context);
	    // BDFalxService gets its reporter only after construction, so it is set just once, on the
	    // first call.
	    instance = new ScannerManager(context, info , keyValueStore, antitheftCallback);

  	  BDFalxService.setReporter(antitheftCallback);
    } else {
        instance.selectScanner();
    }
}

    private ScannerManager(Context context,
                           JSONObject info,
                           KeyValueStore keyValueStore,
                           ICrashReporter antitheftCallback
                           )

	{
		// Holds the application context so the long-lived singleton does not keep an Activity or
		// Service alive.
		this.context = context.getApplicationContext();
		config = keyValueStore;
        callback = antitheftCallback;
		featureFlags = ServiceController.getInstance();
		settings = ScanSettings.getInstance(context);
		settings.setSettingsJson(info);

		// config and callback are assigned above because selectScanner reads the window length
		// from config and reports through callback. selectScanner always leaves scanner non-null,
		// which the delegating scan methods below rely on.
		selectScanner();
		ScanReceiver.registerUploadRetry(this.context);
		ScanUtils.clearScanResults(context);

		createNotificationChannel();
	}

    public void setAutoScan(boolean on){
        if (context == null){
            return;
        }

        // Writes the flag that isStorageScanEnabled reads together with feature flag 16.
        settings.setStorageScanEnabled(on);
    }

    public void setScheduledScan(boolean on) {
        if (context == null) {
            return;
        }

        // Writes the upload flag that getUploadStatus returns.
        settings.setUploadEnabled(on);
    }

    public boolean isMountScanEnabled(){

        // Each is*Enabled query needs both the ServiceController flag and the local setting, so
        // either one being off disables the scan type.
        return (featureFlags.canProceed(4) && settings.isOnMount());
    }


    public boolean isFalxEnabled(){
        return (featureFlags.canProceed(8) && settings.isOnInstall());
    }

    public void setInstallScanEnabled(boolean on){

        if (context == null){
            return;
        }

		settings.setOnInstall(on);
    }

    public void setMountScanEnabled(boolean on){

        if (context == null){
            return;
        }

        settings.setOnMount(on);
    }


    public void setScanAtBootEnabled(boolean on){

        if (context == null){
            return;
        }

        settings.setScanAtBoot(on);
    }

	public void shutdown(){
        // Unregisters the upload retry first, then switches every scan setting off, deletes the
        // stored packages and clears the singleton. The next initialize then builds a fresh
        // manager and scanner.
        ScanReceiver.unregisterUploadRetry(context);

        setInstallScanEnabled(false);
        setMountScanEnabled(false);
        setScanAtBootEnabled(false);
        setAutoScan(false);
        setScheduledScan(false);

        releaseResources();

		instance = null;
    }

    private void releaseResources()
	{
		DBKatastifAdapter.getInstance().deletePackages();
	}

	public static Collection<String> getScannedFiles(){

        return  ScanUtils.getMountedStorageRoots();

    }

	static boolean isInitialized(){

        return (instance != null);
}

	void revertToLegacy(Throwable t, String lastPathscanned){

		// Records the revert time so that any selectScanner call within the window keeps the
		// legacy scanner. The active scanner object is not swapped here; it only changes on the
		// next selection.
		legacyFallback = true;
		revertTime = Clock.now();
		// Posts the failure and the last scanned path on the default EventBus for any subscriber.
		EventBus.getDefault().post(new ErrorWrapper(t, lastPathscanned));
		BDUtils.reportMessage(callback, "reverting to legacy engine");
		BDUtils.reportMessage(callback, BDUtils.getDeviceId(context, true).toLowerCase(Locale.ENGLISH));
		BDUtils.reportMessage(callback, "last file:" + lastPathscanned);

        // A throwable with no message is replaced by a RuntimeException naming an incomplete scan,
        // so the report still says why the revert happened.
        if (t.getMessage() == null ){
           BDUtils.reportError(callback, new RuntimeException("reverting to legacy scanner because of an incomplete scan"));
        } else {
          BDUtils.reportError(callback, t);
        }

		SharedUtils.makeToastDebug(context, "Fallback to legacy scanner-v2");
		// Saves the legacy type at once, so the saved value can differ from getScannerType until
		// the next selection runs.
		ScannerHelper.saveScannerToUse(context, 0);
	}

	public boolean getUploadStatus() {
		if (context == null) {
			return false;
		}

        BDUtils.logDebug("KATASTIF", "SETTING UPLOAD STATUS: " + settings.isUploadEnabled());

        return settings.isUploadEnabled();
	}

	void resetScanner() {
		// Despite its name, this only starts the active scanner's upload task; it does not create
		// a new scanner.
		scanner.startUploadTask();
	}


	public void scanFile(String filePath, IResponseScan listener) {
		// Each scan method hands the request and listener to whichever scanner selectScanner last
		// installed.
		scanner.scanFilePath(filePath, listener);
	}


	public void stopScan(IResponseScan listener)	{
		scanner.abortScan(listener);
	}

	public void scanAll(IResponseScan listener){
		scanner.requestScanInfo(listener);
	}

	public void scanInstalled(IResponseScan listener){
		scanner.scanDevice(listener);
	}

	public void scanFiles(ArrayList<String> files, IResponseScan listener) {
		scanner.scanPackages(files, listener);
	}

	public void scanSelected(IResponseScan listener) {
		scanner.scanStorage(listener);
	}

	public ICrashReporter getCallback() {
		return callback;
	}

	public boolean isStorageScanEnabled() {
		return (featureFlags.canProceed(16) && settings.isStorageScanEnabled());
	}

	// 1 = falx based scanner, 0 = legacy scanner
	public int getScannerType() {
		// Reports the kind of the active object, using the same 1/0 codes as the saved scanner
		// type.
		if (scanner instanceof FallbackScanner) {
			return 1;
		}
		return 0;
	}

	public boolean isStorageAvailable() {
		// Any storage state other than MEDIA_UNAVAILABLE counts as available.
		return ScanUtils.getStorageState() != Constants.MEDIA_STATE.MEDIA_UNAVAILABLE;
	}

}
