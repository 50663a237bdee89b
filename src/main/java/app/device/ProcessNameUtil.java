/*
 * Finds the name of the current process and caches it. It tries three sources in turn: the API 28+
 * Application call, then the ActivityManager entry whose pid matches this process, then the hidden
 * ActivityThread method called through reflection. Sub-name and main-process checks are derived
 * from the cached name.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import reporting.ErrorReporter;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public class ProcessNameUtil {
    private static final ErrorReporter logger = ErrorReporter.getInstance();

    private static String cachedProcessName = null;
    private static String processSuffix = "";

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    private static String resolveProcessName(Context context) {
        Objects.requireNonNull(context);
        // Application.getProcessName exists only from API 28, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (processName != null)
                return processName;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            int pid = android.os.Process.myPid();
            // getRunningAppProcesses may return null, which falls through to the reflection
            // attempt.
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.pid == pid && processInfo.processName != null) {
                        return processInfo.processName;
                    }
                }
            }
        }

        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method m = at.getDeclaredMethod("currentProcessName");
            String processName = (String) m.invoke(null);
            if (processName != null)
                return processName;
        } catch (Exception e) {
            logger.report(e);
        }

        return null;
    }

    public static int getPid() {
        return android.os.Process.myPid();
    }

    public static String getPidString() {
        return Integer.toString(getPid());
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    public static synchronized String getCurrentProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        cachedProcessName = resolveProcessName(context);
        // A failed lookup is reported and "" is returned, but nothing is cached, so the next call
        // tries again.
        if (cachedProcessName == null) {
            logger.report(new Exception("Can't get current process name"));
            return "";
        }

        return cachedProcessName;
    }

    public static String getProcessSubName(Context context) {
        String processName = getCurrentProcessName(context);
        // "com.example.app:remote" gives "remote"; a name without a colon, or the "" failure
        // value, gives "".
        String[] split = processName.split(":");

        if (split.length > 1)
            return split[1];

        return "";
    }

    public static String getExpectedProcessName(Context context) {
        // The package name with processSuffix appended; isMainProcess compares it to the resolved
        // name, so a failed lookup makes it false.
        return context.getPackageName() + processSuffix;
    }

    public static boolean isMainProcess(Context context) {
        return getExpectedProcessName(context).equals(getCurrentProcessName(context));
    }
}
