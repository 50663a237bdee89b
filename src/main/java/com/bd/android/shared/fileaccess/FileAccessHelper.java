package com.bd.android.shared.fileaccess;

import android.content.Context;

/**
 * Gives the FileAccess that deletes files for the app.
 */
public final class FileAccessHelper {
    private FileAccessHelper() {
    }

    public static FileAccess getFileAccess(Context context) {
        return new StorageFileAccess(context);
    }
}
