/*
 * Switches scanned-URL collection on and off and schedules its background tasks through
 * TaskScheduler. start and stop mirror each other. start wipes stored URLs, cancels the pending
 * send task, registers both receivers and cancels the periodic cleanup. stop unregisters the
 * receivers and schedules that cleanup. The UTC date and hour helpers format timestamps.
 */
package app.reports;

import android.content.Context;

import com.bd.android.shared.scheduler.TaskScheduler;
import com.lantavia.security.reports.scanned.urls.CleanUpOldEntriesReceiver;
import com.lantavia.security.reports.scanned.urls.ScannedUrlsReceiver;
import com.lantavia.security.reports.scanned.urls.data.ScannedUrlsDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class ScannedUrlsScheduler {

    public static final ScannedUrlsScheduler.Companion Companion = new ScannedUrlsScheduler.Companion();

    public static final void schedule(Context context) {
        Companion.scheduleSendUrls(context);
    }

    public static final class Companion {

        public final void start(Context context) {
            (new Thread(() -> clearScannedUrls(context))).start();
            TaskScheduler.getInstance(context).cancelOneOffTask("send.scanned.urls");
            ScannedUrlsReceiver.Companion.register(context);
            CleanUpOldEntriesReceiver.Companion.register(context);
            cancelCleanUp(context);
        }

        public final void stop(Context context) {
            ScannedUrlsReceiver.Companion.unregister(context);
            CleanUpOldEntriesReceiver.Companion.unregister(context);
            scheduleCleanUp(context);
        }

        public final String formatDate(long timestamp) {
            Date date = new Date(timestamp);
            // UTC with an English locale keeps the result independent of the device; timestamp 0
            // gives "1970-01-01".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String s = simpleDateFormat.format(date);
            return s;
        }

        public final int getHourOfDay(long timestamp) {
            Date date = new Date(timestamp);
            // Returns an hour from 0 to 23 in UTC; for example, 3,600,000 ms gives 1.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Integer hour = Integer.valueOf(simpleDateFormat.format(date));
            return hour.intValue();
        }

        public final void cancelCleanUp(Context context) {
            TaskScheduler.getInstance(context).cancelPeriodicTask("clear.old.no.scanned.urls");
        }

        public final void scheduleCleanUp(Context context) {
            // Passes a period of 7 days (604,800 s) and 2 hours (7,200 s).
            TaskScheduler.getInstance(context).schedulePeriodic(0, "clear.old.no.scanned.urls", null, TimeUnit.DAYS.toSeconds(7L), TimeUnit.HOURS.toSeconds(2L), false, false);
        }

        public final void scheduleSendUrls(Context context) {
            // One hour is passed as 3,600 seconds.
            TaskScheduler.getInstance(context).scheduleOneOff(0, "send.scanned.urls", null, TimeUnit.HOURS.toSeconds(1), true);
        }

        private static final void clearScannedUrls(Context context) {
            ScannedUrlsDatabase.companion.getDatabase(context).getScannedUrlDao().deleteAll();
        }

        private Companion() {
        }

    }

}
