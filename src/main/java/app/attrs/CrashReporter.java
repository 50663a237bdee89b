/*
 * Forwards log lines and exceptions to Crashlytics only when the build includes it and the user
 * has crash reporting enabled, checked on every call; logcat output is written regardless of
 * either.
 */
package app.attrs;

import com.lantavia.security.AppConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.util.Log;

import com.bd.android.shared.crash.ICrashReporter;

public class CrashReporter implements ICrashReporter {
    @Override
    public void log(String msg) {
        if (!AppConfig.hasCrashlytics) return;
        if (AppServices.getSettings().isCrashReportingEnabled())
            FirebaseCrashlytics.getInstance().log(msg);
    }

    @Override
    public void report(Throwable throwable) {
        if (!AppConfig.hasCrashlytics) return;
        if (AppServices.getSettings().isCrashReportingEnabled())
            FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    @Override
    public void logcat(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
