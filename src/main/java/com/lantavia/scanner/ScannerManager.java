package com.lantavia.scanner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.ServiceController;
import com.bd.android.shared.SharedUtils;

import scan.ScanListener;
import scan.ScanStrings;
import reporting.AntitheftCallback;
import cloud.CloudStrings;
import events.EventDispatcher;
import app.events.contract.KeyValueStore;
import lifecycle.CallbackRegistry;
import time.Clock;
import nativeloader.ErrorWrapper;
import upload.queue.NotUploadedStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class ScannerManager
  {

	private ScanController scanner;
	private Context context; // the application context
	private ServiceController featureFlags;
	private ScanSettings settings;
	private KeyValueStore config;
	private AntitheftCallback callback;


	private static ScannerManager instance = null;

	private boolean legacyFallback = false;  // true for a certain amount of time (configurable, but 1min if not set in config )
	private long revertTime = 0; //the time when we reverted to legacy (use in conjuction with legacyFallback variable)

	private static boolean forceLegacyAtInit = false;


	@SuppressWarnings("unused")
	private void scheduleScannerQuery(final Context context){

        long deltaTime = TimeUnit.DAYS.toMillis(1); //not configurable ; 1day
		long currentTime = Clock.now();
		long lastTimeScannerRequested= settings.getLastQueryTime();

		// Returns while less than a day has passed, including when the clock is behind the stored
		// time; a stored time of 0 lets the query run.
		if (currentTime - lastTimeScannerRequested < deltaTime){
			return ;
		} else {
			BDUtils.logDebug("INS", "scheduling scanner use query");
            BDUtils.reportMessage(callback, "scheduling scanner use query");
		}

        // The query runs on its own thread so selection does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
	            BDUtils.logDebug("INS", "querying for scanner type");
                BDUtils.reportMessage(callback, "querying for scanner type");
                ScannerHelper.queryScannerToUse(context, callback);
            }
        }).start();
	}


    /**
	 * Selects the scanner to use; reverts to the legacy scanner if a revert happened recently.
     *
	 */
	private void selectScanner() {


        // This flag skips the incomplete-scan check, the revert window and the daily query.
        if(forceLegacyAtInit){
	        BDUtils.logDebug("INS", "V2 scanner forced at initialization");
            BDUtils.reportMessage(callback, "V2 scanner forced at initialization");
            scanner = new ScanController(context);
            return;
        }

      int countIncompleteScans = ScannerHelper.getScanCounter(context);

      // A positive count means the previous process died mid-scan; the counter is reset so this is
      // reported only once.
      if ( countIncompleteScans > 0) {
		//incomplete scans mean the app got killed during a scan
		  BDUtils.logDebug("INS", "countIncompleteScans = " + countIncompleteScans + " app got killed during scan ! ");
          BDUtils.reportMessage(callback, "app got killed during scan");
		  BDUtils.reportMessage(callback, "countIncompleteScans=" + countIncompleteScans);
          BDUtils.reportMessage(callback, BDUtils.getDeviceId(context, true).toLowerCase(Locale.ENGLISH));
          ScannerHelper.resetScanCounter(context);
          ScannerHelper.reportFallbackAsync(context, callback);
	  } else {
	     	BDUtils.logDebug("INS", "countIncompleteScans = " + countIncompleteScans);
	  }


      // The config value is in minutes, so 5 gives 300000 ms; with no store the window is one
      // minute (60000 ms).
      long deltaTime;
      if(config != null ){
          //value in config is given in minutes
          deltaTime = TimeUnit.MINUTES.toMillis(config.getSize("delta_time_scan_v2"));
      } else {
          deltaTime = TimeUnit.MINUTES.toMillis(1);
      }

      //check if we are inside the time interval in which we should revert to L scanner :  |current_time - revert_time| <= deltaTime
          legacyFallback = (Math.abs(Clock.now() - revertTime) <= deltaTime);

          // Runs on every selection, but the query itself is throttled to once a day inside
          // scheduleScannerQuery.
          scheduleScannerQuery(context.getApplicationContext());

          // scanner type: 1 = falx, 0 = legacy
          if(! legacyFallback) {
            BDUtils.reportMessage(callback, "set FALX scanner");
            ScannerHelper.setScannerType(context, 1);
          } else {
            BDUtils.reportMessage(callback, "reverting to legacy scanner");
              ScannerHelper.setScannerType(context, 0);
          }

       	// The scanner is replaced only when its class differs from the stored type, so a repeated
       	// initialize keeps a matching instance.
       	if (ScannerHelper.getScannerType(context)== 0){

            if(scanner == null || scanner instanceof FalxScanner) {
                BDUtils.logDebug("INS", "forcing scanner to use: legacy");
                BDUtils.reportError(callback, new RuntimeException("forcing scanner to use:legacy"));
                scanner = new ScanController(context);
            }else
            {
                BDUtils.logDebug("INS", "already legacy scanner");
            }
        		} else {

            if(scanner instanceof FalxScanner) {
                BDUtils.logDebug("INS", "already using falx based scanner");
            }else {
                // Only a switch away from an existing scanner is reported; the first creation is
                // silent.
                if (scanner != null) {
                    BDUtils.logDebug("INS", "forcing scanner to use: falx");
                    BDUtils.reportError(callback, new RuntimeException("forcing scanner to use: falx"));
                }
                scanner = new FalxScanner(context );
            }
        }

	}

	private void createNotificationChannel() {
		// Notification channels exist only from API 26, so older versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			List<NotificationChannel> channelList = new ArrayList<NotificationChannel>();
			NotificationChannel notificationChannel = new NotificationChannel(
				context.getString(ScanStrings.CHANNEL_ID),
				context.getString(CloudStrings.CHANNEL_NAME),
				NotificationManager.IMPORTANCE_LOW);

			notificationChannel.setDescription(context.getString(CloudStrings.CHANNEL_DESCRIPTION)
				.replace("{app_name_long}",
					context.getString(CloudStrings.APP_NAME_LONG)));
			channelList.add(notificationChannel);

			NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
			// getSystemService can return null, so the channel is not created in that case.
			if (mNotificationManager != null) {
				mNotificationManager.createNotificationChannels(channelList);
			}
		}
	}

	// Throws until initialize has run, and again after shutdown clears the instance.
	public static ScannerManager getInstance() {
		if (instance == null) {
			throw new NotInitializedException(
				"ScanSDK was called in a receiver while Scanner hasn't been yet initialized. " +
                    "This should be fixed in your code. Either the call to Scanner.initialize() is missing, " +
                    "or it happens too late. It should be called before service is started, generally in your " +
					"Application onCreate method");
		}

		return instance;
	}

	// With no store the revert window falls back to one minute, and no callback is registered.
	public static  void initializeDefault(Context context){

        forceLegacyAtInit = false;
        ScannerManager.initialize(context, null, null, null);
    }

    // Synchronized so that concurrent first calls build only one instance. Later calls ignore the
    // new info, store and callback and only re-run scanner selection.
    public static synchronized void initialize ( Context context, JSONObject info, KeyValueStore keyValueStore,
                                    AntitheftCallback antitheftCallback)
	{

    if (instance == null) {

	    NotUploadedStore.init(context);
	    instance = new ScannerManager(context, info , keyValueStore, antitheftCallback);

  	  CallbackRegistry.register(context, antitheftCallback);
    } else {
        instance.selectScanner();
    }
}

    private ScannerManager(Context context,
                           JSONObject info,
                           KeyValueStore keyValueStore,
                           AntitheftCallback antitheftCallback
                           )

	{
		// The application context is kept so the singleton does not hold an Activity or Service
		// alive.
		this.context = context.getApplicationContext();
		config = keyValueStore;
        callback = antitheftCallback;
		featureFlags = ServiceController.getInstance();
		settings = ScanSettings.getInstance(context);
		settings.setScanInfo(info);

		// Fields must be set before this call, because selection and the daily query read the
		// context, config, callback and settings.
		selectScanner();
		ScanReceiver.register(context);
		ScanUtils.clearScanResults(context);

		createNotificationChannel();
	}

    public void setAutoScan(boolean on){
        if (context == null){
            return;
        }

        settings.setStorageScanEnabled(on);
    }

    public void setScheduledScan(boolean on) {
        if (context == null) {
            return;
        }

        settings.setUploadEnabled(on);
    }

    public boolean isMountScanEnabled(){

        // Both the feature flag and the stored setting must allow it.
        return (featureFlags.canProceed(4) && settings.isMountScanEnabled());
    }


    public boolean isFalxEnabled(){
        return (featureFlags.canProceed(8) && settings.isInstallScanEnabled());
    }

    public void setInstallScanEnabled(boolean on){

        if (context == null){
            return;
        }

		settings.setInstallScanEnabled(on);
    }

    public void setMountScanEnabled(boolean on){

        if (context == null){
            return;
        }

        settings.setMountScanEnabled(on);
    }


    public void setScanAtBootEnabled(boolean on){

        if (context == null){
            return;
        }

        settings.setScanAtBootEnabled(on);
    }

	// The setters run while context is still set, so their guards let the disabled states persist
	// before the instance is cleared.
	public void shutdown(){
        ScanReceiver.unregister(context);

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
		NotUploadedStore.getInstance().clearAll();
	}

	public static Collection<String> getScannedFiles(){

        return  ScanUtils.getMountedStorageRoots();

    }

	static boolean isInitialized(){

        return (instance != null);
}

	// Does not swap the current scanner. It marks the revert time so that any selectScanner call
	// within the configured window picks legacy, and it stores legacy as the type.
	void revertToLegacy(Throwable t, String lastPathscanned){

		legacyFallback = true;
		revertTime = Clock.now();
		EventDispatcher.getInstance().post(new ErrorWrapper(t, lastPathscanned));
		BDUtils.reportMessage(callback, "reverting to legacy engine");
		BDUtils.reportMessage(callback, BDUtils.getDeviceId(context, true).toLowerCase(Locale.ENGLISH));
		BDUtils.reportMessage(callback, "last file:" + lastPathscanned);

        // With no message, a generic error is reported instead of the throwable.
        if (t.getMessage() == null ){
           BDUtils.reportError(callback, new RuntimeException("reverting to legacy scanner because of an incomplete scan"));
        } else {
          BDUtils.reportError(callback, t);
        }

		SharedUtils.logDebug(context, "Fallback to legacy scanner-v2");
		ScannerHelper.setScannerType(context, 0);
	}

	public boolean getUploadStatus() {
		if (context == null) {
			return false;
		}

        BDUtils.logDebug("KATASTIF", "SETTING UPLOAD STATUS: " + settings.isUploadEnabled());

        return settings.isUploadEnabled();
	}

	void resetScanner() {
		scanner.startUpload();
	}


	public void scanFile(String filePath, ScanListener listener) {
		scanner.scanFile(filePath, listener);
	}


	public void scanNew(ScanListener listener)	{
		scanner.unregister(listener);
	}

	public void scanAll(ScanListener listener){
		scanner.scanFull(listener);
	}

	public void scanInstalled(ScanListener listener){
		scanner.scanInstalled(listener);
	}

	public void scanFiles(ArrayList<String> files, ScanListener listener) {
		scanner.scanFiles(files, listener);
	}

	public void scanSelected(ScanListener listener) {
		scanner.scanQuick(listener);
	}

	public AntitheftCallback getCallback() {
		return callback;
	}

	public boolean isStorageScanEnabled() {
		return (featureFlags.canProceed(16) && settings.isStorageScanEnabled());
	}

	// 1 = falx based scanner, 0 = legacy scanner
	public int getScannerType() {
		if (scanner instanceof FalxScanner) {
			return 1;
		}
		return 0;
	}

	public boolean isStorageAvailable() {
		return ScanUtils.isStorageAvailable(context);
	}

}
