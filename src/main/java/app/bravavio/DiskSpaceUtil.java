/*
 * Storage helpers for DeviceInfoReporter: sizes of the internal data partition, conversion to
 * gigabytes, and two probes for removable storage. findExternalSdCard scans /proc/mounts for a
 * vfat mount other than the primary external storage, while findUsbStorage tests the primary
 * external storage directory itself. Each probe returns null when nothing qualifies, and the two
 * are called independently.
 */
package app.bravavio;

import android.os.Environment;
import android.util.Log;

import com.bd.android.shared.BDUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

class DiskSpaceUtil {
    private static final String TAG = "b";

    static double getTotalSpaceGb() {
        @SuppressWarnings("deprecation")
        long diskSize = Environment.getDataDirectory().getTotalSpace();
        return bytesToGb(diskSize);
    }

    static double getFreeSpaceGb() {
        @SuppressWarnings("deprecation")
        long diskSize = Environment.getDataDirectory().getFreeSpace();
        return bytesToGb(diskSize);
    }

    /**
     * Divides by 2^30 and rounds to two decimals through Math.round on the value times 100. For
     * example, 1,000,000,000 bytes is 0.9313 GiB, times 100 rounds to 93, giving 0.93. The divisor
     * 1073741824 fits in an int, and the long is widened to double before the division.
     */
    static double bytesToGb(long diskSize) {
        return Math.round((diskSize * 1.0) / (1024 * 1024 * 1024) * 100) / 100.0;
    }

    /**
     * Each /proc/mounts line holds device, mount point, filesystem type and options separated by
     * whitespace, and only lines starting with "/" are examined. The first vfat mount that is not
     * the primary external storage path and is a readable directory with nonzero length is
     * returned. The result is null when none matches or reading fails.
     */
    static File findExternalSdCard() {
        File externalSdCard = null;
        BufferedReader br = null;
        FileReader fr = null;
        try {
            File f = new File("/proc/mounts");
            fr = new FileReader(f);
            br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("/")) {
                    String[] arr = line.split("\\s+");
                    String fstype = arr[2];
                    if ("vfat".equals(fstype)) {
                        String mountPoint = arr[1];
                        // check if this is internal SD memory
                        File tmpFile = new File(mountPoint);
                        if (!arr[1].equals(Environment.getExternalStorageDirectory().getAbsolutePath())
                                && tmpFile.isDirectory() && tmpFile.canRead() && tmpFile.length() > 0) {
                            externalSdCard = tmpFile;
                            break;
                        }
                    }
                }
            }
        } catch (IOException ex) {
            BDUtils.logError(TAG, "IOException: " + Log.getStackTraceString(ex));
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                BDUtils.logError(TAG, "IOException: " + Log.getStackTraceString(e));
            }
        }

        return externalSdCard;
    }

    /**
     * Returns the primary external storage directory itself, not a subdirectory. It must contain
     * an entry named "usbStorage", its path must contain "sdcard" in any case, and its length must
     * be nonzero. When the directory cannot be listed, list returns null and so does this method.
     */
    static File findUsbStorage() {
        File externalSdCard = Environment.getExternalStorageDirectory();
        // check for USB storage
        String[] files = externalSdCard.list();
        if (files == null)
            return null;

        if (Arrays.asList(files).contains("usbStorage") &&
                externalSdCard.getPath().toLowerCase().contains("sdcard")
                && externalSdCard.length() > 0) {
            return externalSdCard;
        } else {
            return null;
        }
    }
}
