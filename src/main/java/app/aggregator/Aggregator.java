package app.aggregator;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bd.android.shared.BDUtils;

import app.module.ForegroundListener;

/**
 * Polls the usage events for the app that comes to the foreground and tells the listener each time
 * it changes. This app's own activities are reported as "package:activity class".
 */
public class Aggregator {
    private static final String TAG = "al-engine-Aggregator";
    /** How often the usage events are read while started. */
    private static final long POLL_MILLIS = 500;
    /** How far back the first read looks for the app already in front. */
    private static final long LOOKBACK_MILLIS = 60 * 60 * 1000;

    private final Context context;
    private final ForegroundListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::poll;
    private boolean started;
    private long lastRead;
    private String foregroundPackage;

    public Aggregator(Context context, ForegroundListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(poll);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(poll);
    }

    /** The app in front by the latest usage events, or null when none is known. */
    public String getForegroundPackage() {
        String latest = readLatestForeground(System.currentTimeMillis() - LOOKBACK_MILLIS);
        return latest != null ? latest : foregroundPackage;
    }

    /** Takes packageName as the app in front and tells the listener. */
    public void updateForegroundPackage(String packageName) {
        foregroundPackage = packageName;
        listener.onForegroundPackageChanged(packageName);
    }

    private void poll() {
        if (!started) {
            return;
        }
        long now = System.currentTimeMillis();
        String latest = readLatestForeground(lastRead == 0 ? now - LOOKBACK_MILLIS : lastRead);
        lastRead = now;
        if (latest != null && !latest.equals(foregroundPackage)) {
            BDUtils.logDebugDebug(TAG, "foreground: " + latest);
            updateForegroundPackage(latest);
        }
        handler.postDelayed(poll, POLL_MILLIS);
    }

    private String readLatestForeground(long since) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        UsageEvents events = usm.queryEvents(since, System.currentTimeMillis() + 1);
        if (events == null) {
            return null;
        }
        String latest = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                String pkg = event.getPackageName();
                if (pkg != null && pkg.equals(context.getPackageName()) && event.getClassName() != null) {
                    pkg = pkg + ":" + event.getClassName();
                }
                latest = pkg;
            }
        }
        return latest;
    }
}
