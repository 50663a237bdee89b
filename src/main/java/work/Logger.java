package work;

import android.util.Log;

/**
 * Logging base class; the default implementation writes messages to {@link Log}.
 * <p>
 * A custom {@link Logger} can be installed with {@link Logger#set(Logger)}.
 */
public abstract class Logger {
    /**
     * Tags longer than this are cut. 23 = "WM-" (3) + 20, the largest prefixed tag.
     */
    private static final int maxLength = 20;
    private static final Object lock = new Object();

    /**
     * volatile so a logger installed by set() is seen by threads that read it later.
     */
    private static volatile Logger instance;

    /**
     * Default logger. A call is written only when minLevel is at or below that call's Log level.
     * For example, minLevel Log.INFO drops debug and verbose calls but keeps info, warning and
     * error.
     */
    public static class SystemLogger extends Logger {
        private final int minLevel;

        public SystemLogger(int minLevel) {
            super(minLevel);
            this.minLevel = minLevel;
        }

        @Override
        public void debug(String tag, String message) {
            if (minLevel <= Log.DEBUG) {
                Log.d(tag, message);
            }
        }

        @Override
        public void debug(String tag, String message, Throwable throwable) {
            if (minLevel <= Log.DEBUG) {
                Log.d(tag, message, throwable);
            }
        }

        @Override
        public void error(String tag, String message) {
            if (minLevel <= Log.ERROR) {
                Log.e(tag, message);
            }
        }

        @Override
        public void error(String tag, String message, Throwable throwable) {
            if (minLevel <= Log.ERROR) {
                Log.e(tag, message, throwable);
            }
        }

        @Override
        public void info(String tag, String message) {
            if (minLevel <= Log.INFO) {
                Log.i(tag, message);
            }
        }

        @Override
        public void info(String tag, String message, Throwable throwable) {
            if (minLevel <= Log.INFO) {
                Log.i(tag, message, throwable);
            }
        }

        /**
         * verbose has no Throwable overload, unlike the other levels.
         */
        @Override
        public void verbose(String tag, String message) {
            if (minLevel <= Log.VERBOSE) {
                Log.v(tag, message);
            }
        }

        @Override
        public void warning(String tag, String message) {
            if (minLevel <= Log.WARN) {
                Log.w(tag, message);
            }
        }

        @Override
        public void warning(String tag, String message, Throwable throwable) {
            if (minLevel <= Log.WARN) {
                Log.w(tag, message, throwable);
            }
        }

    }

    /**
     * Public constructor for subclasses.
     *
     * @param minLevel The minimum level to emit to logs
     */
    public Logger(int minLevel) {
    }

    /**
     * @return The instance of {@link Logger} to use
     */
    public static Logger get() {
        // The default is created lazily at DEBUG level under the lock, so concurrent first calls
        // share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new SystemLogger(android.util.Log.DEBUG);
            }
            return instance;
        }
    }

    /**
     * Sets a custom {@link Logger} to use instead of the default system writer.
     *
     * @param logger The custom logger
     */
    public static void set(Logger logger) {
        // Passing null makes the next get() create a fresh default SystemLogger.
        synchronized (lock) {
            Logger.instance = logger;
        }
    }

    /**
     * Prepends "WM-" to the tag, cutting the tag to its first 20 characters if it is longer.
     *
     * @param tag The tag to prefix
     * @return The tag with the {@link Logger} prefix
     */
    public static String tagWithPrefix(String tag) {
        // A null tag throws NullPointerException. For example, "ConstraintTrackingWorkerX" (25
        // chars) becomes "WM-ConstraintTracking"; a tag of exactly 20 chars is kept whole.
        int length = tag.length();
        StringBuilder sb = new StringBuilder(23);
        sb.append("WM-");
        if (length >= maxLength) {
            sb.append(tag.substring(0, maxLength));
        } else {
            sb.append(tag);
        }

        return sb.toString();
    }

    /**
     * Implement these methods to write log messages.
     */
    public abstract void debug(String tag, String message);

    public abstract void debug(String tag, String message, Throwable throwable);

    public abstract void error(String tag, String message);

    public abstract void error(String tag, String message, Throwable throwable);

    public abstract void info(String tag, String message);

    public abstract void info(String tag, String message, Throwable throwable);

    public abstract void verbose(String tag, String message);

    public abstract void warning(String tag, String message);

    public abstract void warning(String tag, String message, Throwable throwable);
}
