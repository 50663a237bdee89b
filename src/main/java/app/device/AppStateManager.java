/*
 * Gathers device and app state behind one process-wide instance that init must create before
 * getInstance can be used. init runs a background thread that records this app's package name and
 * label, reads the tlds raw resource into a set, and collects pre-installed package names. It
 * waits at most three seconds for that thread. Other calls read settings, telephony, memory
 * figures and package-manager data on demand. Boot count and boot time are kept in
 * SharedPreferences and cached in fields, with sentinel values that mark "not loaded yet".
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bd.android.shared.BDUtils;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.exception.LambadaSharedNotInitializedException;

import fallback.FallbackHandler;
import app.evrovio.Logger;
import packages.PackageLists;
import reporting.ErrorReporter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateManager {
    private String packageName;
    private String appLabel;
    private String networkOperator;
    private String networkOperatorName;
    /**
     * Filled by scanInstalledPackages and edited by addPreinstalled and removePreinstalled; every
     * access goes through a synchronized method on this instance.
     */
    private final HashSet<String> preinstalledPackages = new HashSet<>();
    /**
     * One entry per line of the tlds raw resource; getTlds hands out this live set, not a copy.
     */
    private final Set<String> tlds = new HashSet<>();
    private final ErrorReporter logger;
    private final Logger settingsProvider;
    private final String deviceId;
    private final AppContext context;
    private FallbackHandler fallback = null;

    private final String bootCountPrefsName = "LAMBADA_BOOT_COUNT_SHARED_PREFERENCES";
    private final String statusPrefsName = "LAMBADA_STATUS_SHARED_PREFERENCES";
    private final String countKey = "count";
    private final String bootTimeKey = "BOOT_TIME";
    private final String runningKey = "is_running";
    /**
     * -1 means the count has not been read from preferences in this process yet.
     */
    private long bootCount = -1;

    /**
     * lowMemory and lastMemoryCheck cache the result of checkMemoryPressure; lastMemoryCheck is
     * read and written under memoryLock.
     */
    private boolean lowMemory = false;
    private long lastMemoryCheck = 0;
    private final Object memoryLock = new Object();

    /**
     * null means nothing has been saved or loaded in this process yet; "" means the value has
     * already been consumed.
     */
    private String bootTime = null;

    /**
     * Fixed set of two package names checked by isMessagingApp.
     */
    private final Set<String> messagingApps = new HashSet<>(
            Arrays.asList("com.whatsapp", "org.thoughtcrime.securesms"));

    private static AppStateManager instance;
    private static final Object lock = new Object();

    private AppStateManager(AppContext context) {
        this.logger = ErrorReporter.getInstance();
        settingsProvider = Logger.getInstance();
        deviceId = settingsProvider.getTag(this);
        this.context = context;
    }

    private synchronized void loadTlds() {
        // Returns early once anything is loaded, so repeat calls do no work; if the resource
        // yields no lines, the set stays empty and a later call reads it again.
        if (tlds.size() > 0) {
            return;
        }
        try {
            // getIdentifier returns 0 when no raw resource named tlds exists; openRawResource then
            // throws, the error is reported below and the set stays empty.
            int tlds_id = context.getResources().getIdentifier("tlds", "raw", context.getPackageName());
            try (InputStream inputStream = context.getResources().openRawResource(tlds_id);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                String s = null;
                // Each line read, including an empty one, becomes one entry; repeated lines
                // collapse in the set.
                do {
                    s = reader.readLine();
                    if (s != null) {
                        tlds.add(s);
                    }
                } while (s != null);
            }
        } catch (Exception e) {
            logger.report(e);
        }
    }

    private void loadPackageName() {
        this.packageName = context.getApplicationInfo().packageName;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        // A failed lookup is ignored; appLabel then stays null and getAppLabel returns "".
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
        }

        if (applicationInfo != null) {
            this.appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
        }
    }

    static AppStateManager peekInstance() {
        return instance;
    }

    @SuppressLint("QueryPermissionsNeeded")
    private synchronized void scanInstalledPackages() {
        List<PackageInfo> packageInfos = null;
        // On failure the error is reported and the set is left as it was, so isPreinstalled will
        // report an IllegalStateException if it is still empty.
        try {
            packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.MATCH_ALL);
        } catch (Exception e) {
            logger.report(e);
            return;
        }

        for (PackageInfo packageInfo : packageInfos) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Only installed packages count. A package flagged as system always counts; any other
            // counts only if its APK is outside /data, for example /system/app/X/X.apk but not
            // /data/app/X/base.apk. A null sourceDir is skipped.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    preinstalledPackages.add(packageInfo.packageName);
                    continue;
                }

                if (applicationInfo.sourceDir != null && !applicationInfo.sourceDir.startsWith("/data")) {
                    preinstalledPackages.add(packageInfo.packageName);
                }
            }
        }
    }

    /**
     * Throws LambadaSharedNotInitializedException until init has created the instance.
     */
    public static synchronized AppStateManager getInstance() {
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }
        }

        throw new LambadaSharedNotInitializedException();
    }

    private boolean canReadTelephony() {
        return true;
    }

    public static void init(AppContext context) {
        synchronized (lock) {
            // Only the first call builds the instance; later calls, even with another context, do
            // nothing.
            if (instance == null) {
                instance = new AppStateManager(context);

                // Package name first, then the tlds set, then the package scan; each one fills
                // fields that other methods read.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        peekInstance().loadPackageName();
                        peekInstance().loadTlds();
                        peekInstance().scanInstalledPackages();
                    }
                };
                thread.start();

                try {
                    // If loading takes longer than 3 s, init returns while the thread keeps
                    // running, so early callers may see a null packageName or a partly filled
                    // preinstalledPackages.
                    thread.join(3000);
                } catch (InterruptedException e) {
                    instance.logger.report(e);
                }
            }
        }
    }

    // Checks whether the JVM has less than 20% heap space available.
    private boolean isHeapPressured() {
        Runtime rt = Runtime.getRuntime();
        long maxHeap = rt.maxMemory();
        long used = rt.totalMemory() - rt.freeMemory();
        // For example, with a 256 MB max heap the check turns true once more than 204.8 MB is in
        // use.
        return used > maxHeap * 0.8f;
    }

    // Checks whether the system reports low device memory.
    private boolean isLowMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        context.getActivityManager().getMemoryInfo(mi);
        // True if the system flags low memory, if available memory is under 1.5 times the system
        // threshold, or if it is under 300 MiB (314,572,800 bytes).
        return (mi.lowMemory || mi.availMem < 1.5 * mi.threshold || mi.availMem < (300 * 1024 * 1024));
    }

    public boolean isInAllowList(String packageName) {
        return PackageLists.allowList.contains(packageName);
    }

    public boolean isOwnPackage(String packageName) {
        // Accessing the memory variable. It is set during init.
        return (this.packageName != null && this.packageName.equals(packageName));
    }

    public boolean isSettingsPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        return packageName.equals("com.android.settings");
    }

    public synchronized boolean isPreinstalled(String packageName) {
        // An empty set here means the scan has not filled it; this is reported, and the lookup
        // still runs and returns false.
        if (preinstalledPackages.isEmpty()) {
            logger.report(new IllegalStateException());
        }
        return preinstalledPackages.contains(packageName);
    }

    public synchronized void removePreinstalled(String packageName) {
        this.preinstalledPackages.remove(packageName);
    }

    public void setBootCount(long count) {
        // apply() writes to disk asynchronously; the field is updated at once for getBootCount.
        context.getPreferences(bootCountPrefsName).edit().putLong(countKey, count).apply();

        this.bootCount = count;
    }

    public void saveBootTime() {
        SharedPreferences preferences = context.getPreferences(bootCountPrefsName);
        // Stores the current time as Date.toString() both in memory and in preferences, so a later
        // consumeBootTime in this process returns the memory copy.
        bootTime = Calendar.getInstance().getTime().toString();
        preferences.edit().putString(bootTimeKey, bootTime).apply();
    }

    public String[] toStringArray(Set<String> list) {
        String[] res = new String[0];
        if (list == null || list.size() == 0)
            return res;
        res = new String[list.size()];
        list.toArray(res);

        return res;
    }

    public String consumeBootTime() {
        // The first call in a process reads the stored value, with "" as default, and deletes the
        // key. A value saved in this process is returned, and its key is removed. Every later call
        // returns "" until saveBootTime runs again. For example, saveBootTime then consumeBootTime
        // twice returns the time string and then "".
        if (bootTime == null) {
            SharedPreferences preferences = context.getPreferences(bootCountPrefsName);
            bootTime = preferences.getString(bootTimeKey, "");
            preferences.edit().remove(bootTimeKey).apply();
        } else if (!bootTime.isEmpty()) {
            SharedPreferences preferences = context.getPreferences(bootCountPrefsName);
            preferences.edit().remove(bootTimeKey).apply();
        }

        String res = bootTime;
        bootTime = "";
        return res;
    }

    /**
     * Compares two objects key by key; nested JSONObjects are compared recursively and every other
     * value with equals.
     */
    public boolean jsonEquals(JSONObject first, JSONObject second) {
        try {
            // Equal key counts plus every key of first being found in second means both have the
            // same key set.
            if (first.length() != second.length())
                return false;

            Iterator<String> keysFirst = first.keys();
            while (keysFirst.hasNext()) {
                String key = keysFirst.next();
                Object fCompareVal = first.get(key);
                // get throws JSONException when second lacks the key, which is caught below and
                // yields false.
                Object sCompareVal = second.get(key);

                // Identical references, such as the shared JSONObject.NULL sentinel, count as
                // equal without further checks.
                if (fCompareVal == sCompareVal)
                    continue;

                // Values of different classes never match, so Integer 1 and Long 1 make the
                // objects unequal.
                if (fCompareVal.getClass() != sCompareVal.getClass())
                    return false;

                if (fCompareVal instanceof JSONObject) {
                    boolean ret = jsonEquals((JSONObject) fCompareVal, (JSONObject) sCompareVal);
                    if (!ret)
                        return false;

                } else if (!fCompareVal.equals(sCompareVal)) {
                    return false;
                }
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    public synchronized void addPreinstalled(String packageName) {
        this.preinstalledPackages.add(packageName);
    }

    public boolean isSimReady() {
        return (context.getTelephonyManager().getSimState() != TelephonyManager.SIM_STATE_ABSENT);
    }

    public String md5OfFile(String oblPath) throws FileNotFoundException {
        // Opened outside the try, so a missing file throws FileNotFoundException to the caller
        // instead of being reported.
        InputStream fis = new FileInputStream(oblPath);

        try {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead = 0;
            do {
                // Reads in 1 KB chunks until read returns -1; a zero-byte read adds nothing to the
                // digest.
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);

            byte[] md5bytes = complete.digest();
            String res = "";
            for (int i = 0; i < md5bytes.length; i++) {
                // Each byte becomes two lowercase hex digits: 0x0a gives 10 + 256 = 266, which is
                // "10a" in base 16, and dropping the first character leaves "0a".
                res += Integer.toString((md5bytes[i] & 0xff) + 0x100, 16).substring(1);
            }

            return res;
        } catch (Exception e) {
            logger.report(e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                logger.report(e);
            }
        }

        // Reached only after a digest or read error was reported.
        return null;
    }

    public String getAppLabel() {
        // This is never null.
        return appLabel != null ? appLabel : "";
    }

    public long getBootCount() {
        // Loads lazily once per process; a missing key is replaced by 1, which is persisted.
        if (bootCount == -1) {
            SharedPreferences preferences = context.getPreferences(bootCountPrefsName);
            bootCount = preferences.getLong(countKey, -1);
            if (bootCount == -1) {
                setBootCount(1);
                bootCount = 1;
            }
        }

        return bootCount;
    }

    public String getDefaultInputMethodPackage() {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            String defInput = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD);
            if (defInput != null) {
                // A value such as "com.example.ime/.ImeService" yields "com.example.ime"; "" is
                // returned when the setting or resolver is absent.
                return defInput.split("/")[0];
            }
        }

        return "";
    }

    public String getDeviceIdMd5() {
        return BDUtils.getDeviceId(context, true);
    }

    public String getApkPath(String packageName) {
        try {
            // Returns null, after reporting, when the package is not installed.
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            logger.report(e);
        }

        return null;
    }

    public String getNetworkOperator() {
        // Null or empty results are not cached, so each call retries the telephony lookup until a
        // non-empty value is returned.
        if (networkOperator == null || networkOperator.length() == 0) {
            if (canReadTelephony() == false)
                return null;

            try {
                networkOperator = context.getTelephonyManager().getNetworkOperator();
            } catch (Exception e) {
                logger.report(e);
            }
        }
        return networkOperator;
    }

    public String getNetworkOperatorName() {
        // Caching works as in getNetworkOperator: only a non-empty name is kept.
        if (networkOperatorName == null || networkOperatorName.length() == 0) {
            try {
                networkOperatorName = context.getTelephonyManager().getNetworkOperatorName();
            } catch (Exception e) {
                logger.report(e);
            }
        }
        return networkOperatorName;
    }

    public Set<String> getTlds() {
        return tlds;
    }

    public boolean isInBlockList(String packageName) {
        return PackageLists.blockList.contains(packageName);
    }

    // Returns true if the device is currently under memory pressure.
    // The result is cached for 100 ms.
    public boolean checkMemoryPressure() {
        // elapsedRealtime is monotonic, so clock changes do not affect the 100 ms window.
        long now = SystemClock.elapsedRealtime();
        synchronized (memoryLock) {
            // For example, a check at 1000 ms makes a call at 1050 ms return the cached value,
            // while a call at 1100 ms runs the checks again.
            if (now - lastMemoryCheck < 100) {
                return lowMemory;
            }
            lastMemoryCheck = now;
        }
        // The heap test runs first, and when it is true the system memory query is skipped.
        if (isHeapPressured()) {
            lowMemory = true;
            return true;
        }
        lowMemory = isLowMemory();
        return lowMemory;
    }

    // Returns true if the given package is a known messaging app.
    public boolean isMessagingApp(String packageName) {
        return messagingApps.contains(packageName);
    }

    // Returns true if the given package is installed on the device.
    public boolean isPackageInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // maps to false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
