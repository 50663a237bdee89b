package com.bd.android.shared.fileaccess;

import android.content.Intent;

/**
 * Told how a FileAccess deletion ended, or that the user must first grant access to the file's
 * storage (start the intent for a result with the request code, optionally from a notification).
 */
public interface FileAccessCallback {
    void onDeleteSuccess();

    void onDeleteFail();

    void onRequestAccess(Intent intent, int requestCode, boolean shouldDisplayNotification);
}
