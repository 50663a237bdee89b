/*
 * Singleton logger that writes to android.util.Log only while debugEnabled is set by configure.
 * The ...WithTag methods use the given tag, or, when methodCallLogsEnabled is on, hand off to
 * debug, error or verbose. Those three tag the line with EVROVIO_SDK plus the first SDK caller
 * taken from the current stack trace. configure also reads two optional bool resources through the
 * EvrovioSdk context, so those resources only take effect if that context exists when
 * configure(true) runs.
 */
package sdk.logging;

import app.features.EvrovioSdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.bd.android.shared.SdkDebug;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.lang.reflect.Field;
import java.util.NoSuchElementException;


public final class SdkLogger {
    /**
     * Master switch checked before any output; it stays false until configure(true).
     */
    private static boolean debugEnabled;
    /**
     * Set only from the METHOD_CALL_LOGS resource. It keeps its previous value when configure
     * returns early or the resource is missing.
     */
    private static boolean methodCallLogsEnabled;
    public static final SdkLogger INSTANCE = new SdkLogger();

    private SdkLogger() {
    }

    /**
     * Fixed-tag shortcut that still obeys debugEnabled and methodCallLogsEnabled through
     * errorWithTag.
     */
    public final void errorSdk(String message) {
        errorWithTag("EVROVIO_SDK", message);
    }

    public final void verboseSdk(String message) {
        verboseWithTag("EVROVIO_SDK", message);
    }

    // Turns on the shared SDK's connect logs, then clears its debug flag through reflection.
    private void disableSdkDebugField() {
        SdkDebug.setConnectLogsEnabled(true);
        // The reflective write runs only while the flag reads true. A failure is logged under the
        // Logger tag and otherwise ignored.
        if (SdkDebug.b) {
            try {
                Field declaredField = SdkDebug.class.getDeclaredField("b");
                declaredField.setAccessible(true);
                declaredField.set(declaredField, Boolean.FALSE);
            } catch (Exception e) {
                Log.d("Logger", "cannot alter SDK's debug field, reason=" + e.getMessage());
            }
        }
    }

    // Appends the first SDK caller outside the logger as "Class.method()" to the tag.
    private String buildCallerTag(String tag) {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                String className = stackTraceElement.getClassName();
                boolean isSdkCaller = false;
                // Case-sensitive prefix test. Classes whose name contains Logger, including this
                // one, are skipped so the tag names the real caller.
                if (StringsKt.startsWith(className, "com.lantavia.evrovio", false)) {
                    if (!StringsKt.contains(className, "Logger", false)) {
                        isSdkCaller = true;
                    }
                }
                if (isSdkCaller) {
                    String callerClass = CollectionsKt.lastOrNull(StringsKt.split(className, new String[]{"."}, false, 0));
                    String methodName = stackTraceElement.getMethodName();
                    // Example: class com.lantavia.evrovio.net.Client with method connect$lambda$0
                    // gives the tag EVROVIO_SDK: Client.connect().
                    return tag + ": " + callerClass + "." + CollectionsKt.firstOrNull(StringsKt.split(methodName, new String[]{"$"}, false, 0)) + "()";
                }
            }
            // This is reached when no frame qualifies. It is caught below, so callers of debug,
            // error and verbose fall back to the bare
            // tag.
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        } catch (IndexOutOfBoundsException | NoSuchElementException e) {
            return tag;
        }
    }

    public final void debug(String message) {
        if (debugEnabled) {
            Log.d(buildCallerTag("EVROVIO_SDK"), message);
        }
    }

    public final void error(String message) {
        if (debugEnabled) {
            Log.e(buildCallerTag("EVROVIO_SDK"), message);
        }
    }

    public final void verbose(String message) {
        if (debugEnabled) {
            Log.v(buildCallerTag("EVROVIO_SDK"), message);
        }
    }

    public final void debugWithTag(String tag, String message) {
        if (debugEnabled) {
            // With method-call logs on, the given tag is dropped for the caller-derived EVROVIO_SDK
            // tag.
            if (methodCallLogsEnabled) {
                debug(message);
            } else {
                Log.d(tag, message);
            }
        }
    }

    public final void errorWithTag(String tag, String message) {
        if (debugEnabled) {
            if (methodCallLogsEnabled) {
                error(message);
            } else {
                Log.e(tag, message);
            }
        }
    }

    public final void verboseWithTag(String tag, String message) {
        if (debugEnabled) {
            if (methodCallLogsEnabled) {
                verbose(message);
            } else {
                Log.v(tag, message);
            }
        }
    }

    public final void configure(boolean enabled) {
        // The switch is stored before the context check, so a null context still enables logging
        // but skips both resource flags.
        debugEnabled = enabled;
        if (enabled) {
            Context context = EvrovioSdk.INSTANCE.getContext();
            if (context == null) {
                return;
            }
            try {
                Resources resources = context.getResources();
                // getIdentifier returns 0 when the resource does not exist, and the checks below
                // treat that as not configured.
                int identifier = resources.getIdentifier("CONNECT_LOGS", "bool", context.getPackageName());
                if (identifier != 0 && context.getResources().getBoolean(identifier)) {
                    disableSdkDebugField();
                }
                int methodCallLogsId = resources.getIdentifier("METHOD_CALL_LOGS", "bool", context.getPackageName());
                if (methodCallLogsId != 0) {
                    methodCallLogsEnabled = context.getResources().getBoolean(methodCallLogsId);
                }
            } catch (Resources.NotFoundException e) {
            }
        }
    }

    /** The same logger as INSTANCE, under the name the feature manager and its router use. */
    public static final SdkLogger instance = INSTANCE;
}
