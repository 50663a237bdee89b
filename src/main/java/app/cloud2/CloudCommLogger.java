/*
 * Writes cloud communication log entries to logcat and appends them to a text file in the app's
 * private files directory, but only while debug or logging is enabled. The file path depends on
 * the context kept by DispatchPrefs, so until its getInstance has run, entries reach logcat alone.
 * Each entry holds a timestamp, a level letter, a tag and the message, and ends with a line of
 * asterisks as a separator.
 */
package app.cloud2;

import android.content.Context;
import android.util.Log;

import com.bd.android.shared.BDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import time.Clock;

public class CloudCommLogger {
    private static final String TAG = "b";

    // Log level names indexed by android.util.Log priority (the first two
    // levels are empty strings).
    private static final String[] levelNames = {
        "", "",
        "V",
        "D",
        "I",
        "W",
        "E",
        "A"
    };

    /**
     * Shared by every call. It gives the local month, day and time to the millisecond, and each
     * entry follows it with the raw epoch milliseconds in parentheses.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    static void log(int level, String tag, String msg) {
        if (BDUtils.debug || BDUtils.isLogEnabled()) {
            BDUtils.logIfDebug(level, tag, msg);

            // Before initialize there is no prefs instance and so no context; only logcat is used.
            DispatchPrefs prefs = DispatchPrefs.peekInstance();
            Context context = prefs == null ? null : prefs.getContext();
            if (context == null) return;

            File logFolder =
                    new File(context.getFilesDir().getPath() + File.separator + "CloudCommLog");
            // A plain file sitting at the folder's path blocks logging to file, so the entry is
            // dropped after a logcat error.
            if (logFolder.exists() && !logFolder.isDirectory()) {
                BDUtils.logIfDebug(android.util.Log.ERROR, TAG,
                        "logToFileInPrivateZone: logging dir is not a dir");
                return;
            }
            // A failed mkdirs is only reported. The later FileOutputStream then throws, and that
            // IOException is logged.
            if (!logFolder.exists() && !logFolder.mkdirs()) {
                BDUtils.logIfDebug(android.util.Log.ERROR, TAG,
                        "logToFileInPrivateZone: could not create dirs");
            }

            // Read and list access is cleared for all users and given back to the owner only. The
            // file itself is set only once it exists, that is, from the second entry on.
            if (logFolder.setReadable(false, false) && logFolder.setReadable(true, true)) {
                BDUtils.logIfDebug(android.util.Log.DEBUG, TAG,
                        "logToFileInPrivateZone: made cloudcomm log dir readable");
            }
            if (logFolder.setExecutable(false, false) && logFolder.setExecutable(true, true)) {
                BDUtils.logIfDebug(android.util.Log.DEBUG, TAG,
                        "logToFileInPrivateZone: made log dir listable");
            }

            File f = new File(logFolder.getPath() + File.separator + "BdCloudCommLogs.txt");
            if (f.exists() && f.setReadable(false, false) && f.setReadable(true, true)) {
                BDUtils.logIfDebug(android.util.Log.DEBUG, TAG,
                        "logToFileInPrivateZone: made log file readable");
            }
            FileOutputStream output = null;

            String s = "";
            long timestamp = Clock.now();
            s += dateFormat.format(new Date(timestamp)) + "(" + timestamp + "): ";
            // The modulo keeps the index inside the table: Log.WARN, 5, gives "W", while 9 wraps
            // to index 1 and gives an empty name.
            s += levelNames[level % levelNames.length] + "/" + tag + "\n";
            s += msg;

            try {
                // Opened in append mode so entries build up in one file, with a new stream opened
                // and closed for each entry.
                output = new FileOutputStream(f, true);

                output.write(s.getBytes());
                output.write("\n\n".getBytes());
                output.write("*******************************************************".getBytes());
                output.write("\n\n".getBytes());
            } catch (IOException e) {
                BDUtils.logError(TAG, Log.getStackTraceString(e));
            } finally {
                // Closing in finally releases the file even when a write fails part way.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        BDUtils.logError(TAG, "IOException: " + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }
}
