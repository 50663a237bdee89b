package com.bd.android.shared.crash;

/**
 * Where the shared code and the SDKs send what a crash report needs: caught exceptions and log
 * lines kept with the next report. The host application supplies the implementation.
 */
public interface ICrashReporter {

    void report(Throwable throwable);

    void logcat(int priority, String tag, String msg);

    void log(String msg);
}
