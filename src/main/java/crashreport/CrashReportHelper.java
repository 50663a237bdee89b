package crashreport;

import android.text.TextUtils;

import com.bd.android.shared.crash.ICrashReporter;

/**
 * Reports a caught exception, with an optional note logged before it, to the given crash reporter;
 * does nothing without a reporter.
 */
public final class CrashReportHelper {
    private CrashReportHelper() {
    }

    public static void reportException(ICrashReporter reporter, Throwable throwable, String message) {
        if (reporter == null) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            reporter.log(message);
        }
        reporter.report(throwable);
    }
}
