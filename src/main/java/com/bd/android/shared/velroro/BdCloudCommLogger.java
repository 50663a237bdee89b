/*
 * Appends a timestamped, level-tagged entry to a private log file in the app's files directory
 * whenever debug or logging is enabled, after echoing it to the debug log. The context comes from
 * the CloudCommPrefs singleton, so nothing is written to the file until CloudCommPrefs.getOrCreate
 * has run. Before each write, the log folder is limited to owner-only access, and so is the file
 * once it exists.
 */
package com.bd.android.shared.velroro;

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

public class BdCloudCommLogger {

    private static final String TAG = BdCloudCommLogger.class.getSimpleName();
    private static final String BDCLOUDCOMMLOGSFILENAME = "BdCloudCommLogs.txt";
    private static final String CLOUDCOMM_LOG_FOLDER = "CloudCommLog";
    /**
     * Indexed by Android Log level constants: VERBOSE (2) maps to "V" and ASSERT (7) maps to "A";
     * slots 0 and 1 are blank.
     */
    private static final String[] levels = {"", "", "V", "D", "I", "W", "E", "A"};

    /**
     * Shared by every call; gives month-day and millisecond time of day, with no year.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    static void logToFileInPrivateZone(int level, final String logTag, final String msg) {

        if (!(BDUtils.debug || BDUtils.isLogEnabled()))
            return;

        BDUtils.logIfDebug(level, logTag, msg);

        CloudCommPrefs prefs = CloudCommPrefs.getInstance();
        Context context = prefs == null ? null : prefs.getContext();

        // Without a context there is no files directory, so the entry only reaches the debug log.
        if(context == null){
            return;
        }

        File file = new File(context.getFilesDir().getPath() + File.separator + CLOUDCOMM_LOG_FOLDER);

        // A regular file sitting at the folder's path stops file logging entirely.
        if (file.exists() && !file.isDirectory()) {
            BDUtils.logIfDebug(Log.ERROR, TAG, "logToFileInPrivateZone: logging dir is not a dir");
            return;
        }

        // A failed mkdirs is only logged; the FileOutputStream below then throws, and that
        // exception is caught.
        if (!file.exists() && !file.mkdirs()) {
            BDUtils.logIfDebug(Log.ERROR, TAG, "logToFileInPrivateZone: could not create dirs");
        }

        // Read and list access is cleared for all users and given back to the owner only.
        if (file.setReadable(false, false) && file.setReadable(true, true)) {
            BDUtils.logIfDebug(Log.DEBUG, TAG, "logToFileInPrivateZone: made cloudcomm log dir readable");
        }

        if (file.setExecutable(false, false) && file.setExecutable(true, true)) {
            BDUtils.logIfDebug(Log.DEBUG, TAG, "logToFileInPrivateZone: made log dir listable");
        }

        // The permission reset applies only to a file that already exists, so a newly created file
        // gets it on the next call.
        File bdHistoryLogFile  = new File(file.getPath() + File.separator + BDCLOUDCOMMLOGSFILENAME);
        if (bdHistoryLogFile.exists()) {

            if (bdHistoryLogFile.setReadable(false, false) && bdHistoryLogFile.setReadable(true, true)) {
                BDUtils.logIfDebug(Log.DEBUG, TAG, "logToFileInPrivateZone: made log file readable");
            }
        }


        long currentTimeMs = Clock.now();
        String timeStamp = sdf.format(new Date(currentTimeMs));
        // Example: level 6 (Log.ERROR) gives "E", so the header reads time(ms): E/tag, and the
        // message follows on the next line.
        final String logString = timeStamp + "(" + currentTimeMs + "): " + levels[level % levels.length] + "/" + logTag + "\n" + msg;
        FileOutputStream bdHistoryLogFileOutputStream = null;
        try {
            // Append mode lets entries accumulate; each entry is followed by a blank line, a row
            // of asterisks and another blank line.
            bdHistoryLogFileOutputStream = new FileOutputStream(bdHistoryLogFile, true);

            bdHistoryLogFileOutputStream.write(logString.getBytes());
            bdHistoryLogFileOutputStream.write("\n\n".getBytes());

            bdHistoryLogFileOutputStream.write("*******************************************************".getBytes());
            bdHistoryLogFileOutputStream.write("\n\n".getBytes());
        } catch (IOException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
        } finally {
            if (bdHistoryLogFileOutputStream != null) {
                try {
                    bdHistoryLogFileOutputStream.close();
                } catch (IOException e) {
                    BDUtils.logDebugError(TAG, "IOException: " + Log.getStackTraceString(e));
                }
            }
        }
    }
}
