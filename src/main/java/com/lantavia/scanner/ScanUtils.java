/*
 * Static helpers for the scanner: saving, loading and clearing serialized scan results in a
 * "scanresults" folder under the app's files dir, finding storage mount roots from /proc/mounts,
 * package lookups, and the permission, network and battery checks that ScanController uses to gate
 * uploads, plus a foreground notification builder. The only state the methods share is that
 * folder: saveScanResults writes scan_<id>, loadScanResults reads it once and deletes it, and
 * clearScanResults empties the folder. Everything else is stateless and reads platform services
 * per call.
 */
package com.lantavia.scanner;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bd.android.shared.BDUtils;

import app.cloud.Hashing;
import com.chilisecurity.security.R;
import app.notify.NotificationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class ScanUtils {

	private static final String LOG_TAG = "k";

	/**
	 * Deletes every file directly inside scanresults, including results that loadScanResults has
	 * not yet read; the folder itself stays. A missing or unlistable folder is a no-op.
	 */
	public static void clearScanResults(Context context) {
		String dirBase = context.getFilesDir().getPath() + File.separator + "scanresults";
		File directoryFile = new File(dirBase);
		if (directoryFile.exists() == false)
			return;

		// listFiles returns null when the path is not a directory or cannot be read.
		if (directoryFile.listFiles() == null) {
			return;
		}
		File[] listFiles = directoryFile.listFiles();
		for (File file : listFiles) {
			file.delete();
		}
	}

	/**
	 * Always includes the primary external storage path, then adds further mount points found in
	 * /proc/mounts; the HashSet removes duplicates, and a read error returns what was found so
	 * far.
	 */
	public static Collection<String> getMountedStorageRoots() {
		HashSet<String> mountedRoots = new HashSet<>();
		mountedRoots.add(Environment.getExternalStorageDirectory().getPath());
		List<String> ignoreFileSystemList = Arrays.asList ("vfat", "exfat", "sdcardfs", "fuse", "ntfs", "fat32", "ext3", "ext4", "esdfs");
		List<String> ignoredMountPointFs = Arrays.asList("tmpfs");
		String [] mountLocations = {"/mnt", "/Removable", "/storage"};
		String [] mountBlacklist = {"/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/media_rw/extSdCard", "/mnt/media_rw/sdcard", "/storage/emulated"};

		try (BufferedReader br = new BufferedReader (new FileReader ("/proc/mounts"));) {
			String line;

			while ((line = br.readLine()) != null) {
				// Each /proc/mounts line is space-separated: device, mount point, filesystem type,
				// then options.
				StringTokenizer tokenizer = new StringTokenizer(line, " ");

				String device, path, fsType;
				device = tokenizer.nextToken();
				path = tokenizer.nextToken();
				fsType = tokenizer.nextToken();

				if (mountedRoots.contains (path)) continue;

				// A mount is dropped when it is tmpfs, lies under a blacklisted prefix, or its
				// device is not a vold block device, /dev/fuse or under /mnt/media_rw.
				boolean skip = ignoredMountPointFs.contains(fsType)
						|| startsWithAny(mountBlacklist, path)
						|| !startsWithAny(new String[] { "/dev/block/vold", "/dev/fuse", "/mnt/media_rw" }, device);

				if (skip) {
					continue;
				}

				// What is left must use a listed removable-media filesystem or sit under /mnt,
				// /Removable or /storage. E.g. "/dev/fuse /storage/ABCD-1234 fuse ..." passes
				// every check and is added if the directory exists.
				if (!ignoreFileSystemList.contains(fsType) && !startsWithAny(mountLocations, path)) continue;

				File searchDir = new File (path);

				if (searchDir.exists()) {
					mountedRoots.add (searchDir.getPath());
				}
			}
		} catch (IOException e) {
		}

		return mountedRoots;
	}

	/**
	 * Get the APK path of a package.
	 *
	 * @return Source directory of the given package, or null if it is not found.
	 */
	public static String getApkPath(Context context, String packageName) {
		// Returns the installed package's sourceDir through getPackageInfoOrNull, so a null
		// context, null name or unknown package all give null.
		String apkPath = null;

		PackageInfo packageInfo = getPackageInfoOrNull(context, packageName);
		if (packageInfo != null) {
			apkPath = packageInfo.applicationInfo.sourceDir;
		}

		return apkPath;
	}

	/**
	 * Maps external storage state to 2 for mounted, 1 for mounted read-only and 3 for every other
	 * state.
	 */
	public static int getStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return 2;
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return 1;
		return 3;
	}

	/**
	 * Get package information for the specified package name.
	 *
	 * @return Corresponding {@link PackageInfo} object if the package name is valid, null otherwise.
	 */
	public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
		PackageInfo packageInfo = null;

		// A null context or name, a missing PackageManager, an unknown package or a result without
		// applicationInfo all give null, so callers only need a null check.
		if (context == null || packageName == null) return null;

		try {
			PackageManager pm = context.getPackageManager();
			if (pm == null) return null;
			packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo == null || packageInfo.applicationInfo == null) {
				packageInfo = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package is logged as an error before null is returned.
			BDUtils.logError(LOG_TAG, "getApkPathFromPackageName(..) - " + Log.getStackTraceString(e));
			packageInfo = null;
		}

		return packageInfo;
	}

	public static NotificationCompat.Builder createForegroundNotification (Context context) {
		// Holds a color resource id when the IS_NOTIF_COLORIZED resource is true and 0 otherwise;
		// it is passed as the second argument to the notification helper.
		int importance = 0;

		Resources res = context.getResources ();
		if (res.getBoolean (R.bool.IS_NOTIF_COLORIZED)) {
			importance = R.color.notification_icon_color;
		}

		PackageManager pm = context.getPackageManager ();
		Intent launchIntent = pm.getLaunchIntentForPackage (context.getPackageName ());
		if (launchIntent != null) launchIntent.putExtra ("source", "permanent_foreground_notification");
		// FLAG_IMMUTABLE is added from Android 6.0 on; FLAG_UPDATE_CURRENT lets a later call
		// refresh the extras of an existing PendingIntent.
		int flags =
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
						? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
						: PendingIntent.FLAG_UPDATE_CURRENT;
		// The request code is a hash of a fixed string, so repeated calls address the same
		// PendingIntent; with no launch intent the notification has no tap action.
		PendingIntent contentIntent = launchIntent == null ? null : PendingIntent.getActivity (context, Hashing.stringHash ("permanent_foreground_notification"), launchIntent, flags);

		NotificationCompat.Builder builder = NotificationHelper.buildForegroundNotification (context, importance);
		builder.setContentIntent (contentIntent);

		return builder;
	}

	/**
	 * Checks the current storage access permissions.
	 * @return True if storage access is granted, false otherwise.
	 */
	public static boolean hasStoragePermission(Context context) {
		// Below Android 11 both the read and write runtime permissions must be granted; from
		// Android 11 on, all-files access to the primary external storage is required instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED
					&& androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED;
		} else {
			return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
		}
	}
	static boolean isBatteryAboveHalf(Context context) {

		boolean batteryIsAboveHalf = false;
		// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
		// without registering anything.
		IntentFilter intentFilter = new IntentFilter(Intent.
				ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, intentFilter);
		if (batteryStatus == null) {
			return false;
		}
		int rawlevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		BDUtils.logDebug("KATASTIF", "BATTERY LEVEl: rawlevel:"+rawlevel+" scale: "+scale);
		// Integer test: with scale 100, level 51 passes and 50 does not. If the level extra is
		// missing it reads -1 and fails for any non-negative scale; with both missing the test is
		// -1 > 0, also false.
		if (rawlevel > scale * 50 / 100) {
			batteryIsAboveHalf = true;
		}
		return batteryIsAboveHalf;
	}
	public static boolean isUnmeteredNetwork(Context context) {
		if (context == null)
			return false;

		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager == null)
			return false;

		// True when the platform does not flag the active network as metered; UploadTask needs
		// this before sending anything.
		return !conManager.isActiveNetworkMetered();
	}

    /**
     * Checks every network, not only the active one, and returns true at the first connected Wi-Fi
     * network; null networks and null infos are skipped.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager == null) return false;
        Network [] networks = conManager.getAllNetworks ();

        if (networks == null) {
            return false;
        }
        for (Network network : networks) {
            if (network == null) {
                continue;
            }
            NetworkInfo info = conManager.getNetworkInfo (network);
            if (info == null) {
                continue;
            }
            if (info.getType () == ConnectivityManager.TYPE_WIFI && info.isConnected ()) {
                return true;
            }
        }

        BDUtils.logDebug("KATASTIF", "WIFI NOT CONNECTED");
        return false;
    }

	/**
	 * Reads back the list saveScanResults stored for the same scanId and deletes its file after a
	 * successful read, so each result can be loaded once; a missing folder or file, or any read
	 * error, gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ResultInfo> loadScanResults(Context context, int scanId) {
		String dirBase = context.getFilesDir().getPath() + File.separator + "scanresults";
		File directoryFile = new File(dirBase);
		if (!directoryFile.exists())
			return new ArrayList<>();

		// scanId 7 maps to scanresults/scan_7, the same name saveScanResults writes.
		File loadFile = new File (directoryFile, String.format ("scan_%s", scanId));
		if (!loadFile.exists ()) {
			return new ArrayList<>();
		}

		ArrayList<ResultInfo> returnValue;
		try (FileInputStream fileInputStream = new FileInputStream (loadFile);
			 ObjectInputStream objectInputStream = new ObjectInputStream (fileInputStream);) {
			returnValue = (ArrayList<ResultInfo>) objectInputStream.readObject();
			// The file is removed only after a successful read; on failure it stays until
			// clearScanResults or a new save for that id.
			loadFile.delete();
			return returnValue;

		} catch (IOException e) {
			return new ArrayList<>();
		} catch (ClassNotFoundException e) {
			// An unknown class is printed only when logging is enabled; the method still returns
			// an empty list and the file is kept.
			if (BDUtils.isLogEnabled())
				e.printStackTrace();
		}

		return new ArrayList<>();
	}

	/**
	 * Plain prefix test: "/mnt/secure/asec" matches "/mnt/secure", and so would "/mnt/securex".
	 */
	private static boolean startsWithAny(String[] list, String source) {
		for (String item : list) {
			if (source.startsWith(item)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates a temporary file used for transferring scan results.
	 * @param resultsList An ArrayList of {@link ResultInfo} objects to be saved
	 *                    to file.
	 */
	public static void saveScanResults(Context context, int scanId, ArrayList<ResultInfo> resultsList) {
		// Writes the whole list with Java serialization to scanresults/scan_<scanId>, creating the
		// folder if needed and replacing any earlier file for that id; an I/O failure is printed
		// only when logging is enabled, so the caller is never told.
		String dirBase = context.getFilesDir().getPath() + File.separator + "scanresults";
		File directoryFile = new File(dirBase);
		if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }

		File saveFile = new File(directoryFile, String.format("scan_%s", scanId));

		try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);) {
            objectOutputStream.writeObject(resultsList);
		} catch (IOException e) {
			if (BDUtils.isLogEnabled())
				e.printStackTrace();
		}
	}

	/**
	 * Verify that a package is installed.
	 *
	 * @param context The application context.
	 * @param packageName Name of the package to be checked.
	 * @return <code>true</code> if there is a package installed with the name specified
	 * by <code>packageName</code>.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Null input gives false; otherwise the result is true only when the package manager
		// returns info for the name.
		if (context == null || packageName == null) return false;
		boolean found = true;
		try {
			found = context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}
}
