/*
 * Singleton that tracks intruder photos: init creates it once, and getInstance returns null before
 * that or after releaseInstance. Photo metadata lives in AppLockSettings as two newest-first
 * lists. APPLOCK entries carry an app name and DEVICE entries have none, and saveEntry keeps each
 * list at three. The JPEG files sit in filesDir/SnapPhotoPictures. On devices with a camera it
 * owns a PhotoUploadThread, whose successes come back through saveEntry. notifyIntrusion announces
 * flagged photos by local broadcast.
 */
package com.lantavia.applock.sdk.sphoto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.sphoto.CameraXPreview;
import com.bd.android.shared.SharedUtils;
import com.lantavia.applock.sdk.AppLockSettings;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.bd.android.shared.crash.ICrashReporter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import time.Clock;

/*
 * Photo management.
 */
public class PhotoManager
{
	private static final String TAG = "al-sphoto-" + PhotoManager.class.getSimpleName();

	public static final Type TYPE_TOKEN = new TypeToken<LinkedList<IntruderPhoto>>()
	{
	}.getType();

	public static final String DEVICE_PHOTO_NOTIFICATION_BROADCAST = "com.lantavia.applock.sdk.INTRUDER_DEVICE_UNLOCK";
	public static final String APP_PHOTO_NOTIFICATION_BROADCAST = "com.lantavia.applock.sdk.INTRUDER_APP_UNLOCK";

	public static final AtomicBoolean notificationInFlight = new AtomicBoolean(false);

	private static PhotoManager instance;

	private final Context context;
	private final AppLockSettings settings;
	private PhotoUploadThread uploader;
	private ICrashReporter callback;

	private PhotoManager(Context context, ICrashReporter callback)
	{
		// The application context is kept so the singleton holds no activity.
		this.context = context.getApplicationContext();
		this.callback = callback;
		// On devices with neither camera feature the uploader stays null, so queueUpload needs a
		// camera device.
		if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
				this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
		{
			uploader = new PhotoUploadThread(this.context, this.callback);
			uploader.start();
			// Must follow start(), because the handler is built on the thread's looper, which
			// exists only once the thread runs.
			uploader.createHandler();
			File photoDir = getPhotoDirectory();
			if (!photoDir.exists() && !photoDir.mkdirs())
			{
				BDUtils.logError(TAG, "Can't create directory to save images.");

				this.callback.log("SPhotoManager cannot create directory to save images.");
			}
		}

		settings = AppLockSettings.requireInstance();
		settings.cleanupSnapPhotoItems(getPhotoDirectory());
	}

	public static void releaseInstance()
	{
		// Does nothing without an instance. Afterwards getInstance returns null until init runs
		// again.
		if (instance == null) return;

		if (instance.uploader != null)
		{
			instance.uploader.release();
		}

		instance.uploader = null;
		instance.callback = null;

		instance = null;
	}

	/**
	 * Merges the two newest-first lists into one newest-first list of at most limit entries, and
	 * ties go to DEVICE. Example: APPLOCK times 50,30 and DEVICE 40,10 with limit 3 give 50,40,30.
	 */
	private LinkedList<IntruderPhoto> mergeNewest(int limit)
	{
		LinkedList<IntruderPhoto> appLockDataSource = getPhotos(PhotoSource.APPLOCK);
		LinkedList<IntruderPhoto> deviceDataSource = getPhotos(PhotoSource.DEVICE);

		int count = 0;
		int iAppLock = 0;
		int iDevice = 0;

		LinkedList<IntruderPhoto> result = new LinkedList<>();
		while (iAppLock < appLockDataSource.size() && iDevice < deviceDataSource.size() && count < limit)
		{
			if (appLockDataSource.get(iAppLock).time > deviceDataSource.get(iDevice).time)
			{
				// count always equals result's size, so add(count, …) appends.
				result.add(count, appLockDataSource.get(iAppLock));
				iAppLock++;
			}
			else
			{
				result.add(count, deviceDataSource.get(iDevice));
				iDevice++;
			}
			count++;
		}

		while (iAppLock < appLockDataSource.size() && count < limit)
		{
			result.add(count, appLockDataSource.get(iAppLock));
			iAppLock++;
			count++;
		}

		while (iDevice < deviceDataSource.size() && count < limit)
		{
			result.add(count, deviceDataSource.get(iDevice));
			iDevice++;
			count++;
		}

		return result;
	}

	private void notifyIntrusion(PhotoSource src, String packageName)
	{
		LinkedList<IntruderPhoto> photoDataSource = settings.getSnapPhotoItems(src);
		Intent intent = new Intent();

		switch (src)
		{
			case DEVICE:
				// One flagged photo with an empty app name is enough: all device flags are cleared
				// and the device action is set. The break leaves only the loop.
				for (IntruderPhoto p : photoDataSource)
				{
					if (p.showNotification && TextUtils.isEmpty(p.appName))
					{
						settings.clearSnapPhotoFlags(PhotoSource.DEVICE, null);
						intent.setAction(DEVICE_PHOTO_NOTIFICATION_BROADCAST);
						break;
					}
				}
				break;
			case APPLOCK:
				Set<String> intruders = new HashSet<>();
				boolean broadcast = false;
				String appName = resolveAppName(packageName);
				// Collects the app names of all flagged photos. Flags are cleared only for the app
				// resolved from packageName, and only that match allows a broadcast.
				for (IntruderPhoto p : photoDataSource)
				{
					if (p.showNotification)
					{
						intruders.add(p.appName);
						if (TextUtils.equals(p.appName, appName))
						{
							settings.clearSnapPhotoFlags(PhotoSource.APPLOCK, appName);
							broadcast = true;
						}
					}
				}
				if (broadcast)
				{
					intent.setAction(APP_PHOTO_NOTIFICATION_BROADCAST);
					// The extra is set only when all flagged photos share one app. For example,
					// Mail and Mail gives "Mail", while Mail and Chat gives no extra.
					if (intruders.size() == 1)
					{
						intent.putExtra("APP_INTRUDED", intruders.iterator().next());
					}
				}
				break;
		}

		if (!TextUtils.isEmpty(intent.getAction()))
		{
			BDUtils.reportMessage(callback, "SPhotoManager.processNotification");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * Builds, but does not store, an entry stamped with the current time, e.g. 12345 gives
	 * "snaphoto-12345.jpg". A null packageName leaves appName null, making it a DEVICE photo, and
	 * an unknown package gets "(unknown)" and counts as APPLOCK.
	 */
	public IntruderPhoto createEntry(String packageName)
	{
		long time = Clock.now();
		String fileName = "snaphoto-" + time + ".jpg";
		ApplicationInfo packageInfo = null;
		String appName = null;
		if (packageName != null)
		{
			PackageManager packageManager = context.getPackageManager();
			try
			{
				packageInfo = packageManager.getApplicationInfo(packageName, 0);
			}
			catch (PackageManager.NameNotFoundException ignored)
			{
			}
			appName = (String) (packageInfo != null ? packageManager.getApplicationLabel(packageInfo) : "(unknown)");
		}
		IntruderPhoto intruder = new IntruderPhoto(callback);
		intruder.fileName = fileName;
		intruder.time = time;
		intruder.appName = appName;
		intruder.showNotification = true;

		return intruder;
	}

	public boolean hasFrontCamera()
	{
		// Requires both features, while the constructor starts the uploader on either.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	public void openCaptureActivity(String caller)
	{
		settings.incrementSpmFailedAttempts();
		// Example: the first two failed attempts only count, and the third reaches 3, opens the
		// capture screen and resets the counter. NEW_TASK is needed because the stored context is
		// the application context.
		if (settings.getSpmFailedAttempts() >= 3)
		{
			Intent intent = new Intent(context, CameraXPreview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("package_name", caller);
			context.startActivity(intent);
			settings.resetSpmFailedAttempts();
		}
	}

	public void recordIntrusion(PhotoSource source, String pkg)
	{
		settings.resetSpmFailedAttempts();
		notifyIntrusion(source, pkg);
	}

	/**
	 * Synchronized because the upload thread also calls it, and each call reads, edits and
	 * rewrites a whole list.
	 */
	public synchronized void saveEntry(IntruderPhoto item)
	{
		boolean update = false;

		PhotoSource photoSource = item.appName == null ? PhotoSource.DEVICE : PhotoSource.APPLOCK;
		LinkedList<IntruderPhoto> photoDataSource = getPhotos(photoSource);

		Iterator<IntruderPhoto> it = photoDataSource.iterator();
		while (it.hasNext())
		{
			IntruderPhoto tmp = it.next();
			if (tmp.fileName.equals(item.fileName))
			{
				// A known entry whose file still exists only takes the new uploaded flag, and one
				// whose file is gone is dropped. Either way the item is not added again.
				if (item.getFile().exists())
				{
					tmp.uploaded = item.uploaded;
					update = true;
					break;
				}

				it.remove();
				update = true;
			}
		}

		if (!update)
		{
			// Keeps three per source: with [c,b,a] stored, saving d deletes a's file and stores
			// [d,c,b].
			if (photoDataSource.size() == 3)
			{
				photoDataSource.removeLast().getFile().delete();
			}

			photoDataSource.addFirst(item);
		}

		settings.saveSnapPhotoItems(photoSource, photoDataSource);

		// The new-photo and focus flags are raised only for new entries, not for upload updates.
		if (!update)
		{
			settings.setSnapPhotoNewEvent(true);
			settings.setSnapPhotoFocusEvent(true);

		}
	}

	private String resolveAppName(String packageName)
	{
		return SharedUtils.getAppNameFromPackage(context, packageName);
	}

	public static PhotoManager getInstance()
	{
		return instance;
	}

	public void setRecordingEnabled(boolean value)
	{
		settings.setSnapPhotoUploadCentral(value);
	}

	public void queueUpload(IntruderPhoto photo)
	{
		uploader.enqueueUpload(photo);
	}

	public void disableAppLockCapture()
	{
		settings.setSnapPhotoFocusEvent(false);
	}

	public void disableDeviceCapture()
	{
		// Clears the flag that isFeatureEnabled reads and saveEntry raises.
		settings.setSnapPhotoNewEvent(false);
	}

	public boolean isSourceEnabled(PhotoSource source)
	{
		return settings.isSnapPhotoEnabledFor(source);
	}

	public LinkedList<IntruderPhoto> getAllPhotos()
	{
		return mergeNewest(Integer.MAX_VALUE);
	}

	public ICrashReporter getCallback()
	{
		return callback;
	}

	public enum PhotoSource
	{
		APPLOCK, DEVICE
	}

	public static void init(Context context, ICrashReporter callback)
	{
		if (instance == null)
		{
			instance = new PhotoManager(context, callback);
		}
	}

	public File getPhotoDirectory()
	{
		return new File(context.getFilesDir(), "SnapPhotoPictures");
	}

	public LinkedList<IntruderPhoto> getRecentPhotos()
	{
		// The newest three across both sources, for example APPLOCK 50,30 and DEVICE 40 give
		// 50,40,30.
		return mergeNewest(3);
	}

	public LinkedList<IntruderPhoto> getPhotos(PhotoSource src)
	{
		return settings.getSnapPhotoItems(src);
	}

	public boolean hasCameraPermission()
	{
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isCaptureEnabled()
	{
		return settings.isSnapPhotoFocusEvent();
	}

	public boolean isFeatureEnabled()
	{
		return settings.isSnapPhotoNewEvent();
	}

	public boolean canCapture(PhotoSource src)
	{
		return hasFrontCamera() && settings.isSnapPhotoEnabledFor(src);
	}

	public boolean isIntruderEnabled()
	{
		return settings.isSnapPhotoUploadCentral();
	}

	public void setNotifyEnabled(boolean flag)
	{
		settings.setSnapPhotoEnabledForAll(flag);
	}

	public void setSourceEnabled(PhotoSource src, boolean flag)
	{
		settings.setSnapPhotoEnabled(src, flag);
	}

	/** A new photo was taken since the dashboard last showed the photos: its card takes the focus. */
	public boolean shouldRequestFocus()
	{
		return settings.isSnapPhotoFocusEvent();
	}

	public void clearFocusRequest()
	{
		settings.setSnapPhotoFocusEvent(false);
	}

	/** Forgets the photo (its file is the caller's). */
	public synchronized void removePhoto(IntruderPhoto photo)
	{
		// Synchronized like saveEntry, and every entry with a matching file name is removed.
		PhotoSource photoSource = photo.appName == null ? PhotoSource.DEVICE : PhotoSource.APPLOCK;
		LinkedList<IntruderPhoto> photoDataSource = getPhotos(photoSource);
		Iterator<IntruderPhoto> it = photoDataSource.iterator();
		while (it.hasNext())
		{
			if (it.next().fileName.equals(photo.fileName))
			{
				it.remove();
			}
		}
		settings.saveSnapPhotoItems(photoSource, photoDataSource);
	}
}
