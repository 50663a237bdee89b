package com.lantavia.scanner;

import android.content.Intent;

/**
 * Follows the deletion of an APK file by ApkRemover: it starts, may ask the user for access to the
 * file, and ends with a success or a failure.
 */
public interface ApkRemoverCallback {
    void deletionStarted();

    void deletionEnded();

    void onDeleteSuccess();

    void onDeleteFail();

    void onRequestAccess(Intent intent, int requestCode, boolean shouldDisplayNotification);
}
