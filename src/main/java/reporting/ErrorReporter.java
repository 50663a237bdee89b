package reporting;

import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.security.BDApplication;

/**
 * The process-wide reporter of caught exceptions. Reports go to the application's crash reporter
 * (BDApplication.errorReporter) as it is set when the report is made.
 */
public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {}

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        ICrashReporter reporter = BDApplication.errorReporter;
        if (reporter != null) {
            reporter.report(throwable);
        }
    }
}
