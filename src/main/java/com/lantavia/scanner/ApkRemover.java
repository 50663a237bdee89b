/*
 * Deletes an APK file through a FileAccess obtained from FileAccessHelper for the context, and
 * relays the outcome to an ApkRemoverCallback. deletionStarted fires first, then either
 * onDeleteFail or onDeleteSuccess, each followed by deletionEnded. Access requests are only passed
 * on, and the caller must hand the activity result back through onRequestAccessResult so it
 * reaches the same FileAccess.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.Intent;

import com.bd.android.shared.fileaccess.FileAccess;
import com.bd.android.shared.fileaccess.FileAccessCallback;
import com.bd.android.shared.fileaccess.FileAccessHelper;

import java.io.File;

public class ApkRemover {

    private FileAccess mFileAccess;

    public ApkRemover(Context context) {
        mFileAccess = FileAccessHelper.getFileAccess(context);
    }

    public void deleteApk(File apkFile, final ApkRemoverCallback callback) {
        callback.deletionStarted();
        mFileAccess.delete(apkFile, new FileAccessCallback() {
            @Override
            public void onDeleteFail() {
                callback.onDeleteFail();
                callback.deletionEnded();
            }

            @Override
            public void onDeleteSuccess() {
                callback.onDeleteSuccess();
                callback.deletionEnded();
            }

            @Override
            public void onRequestAccess(Intent intent, int requestCode, boolean shouldDisplayNotification) {
                callback.onRequestAccess(intent, requestCode, shouldDisplayNotification);
            }
        });
    }

    public void onRequestAccessResult(int requestCode, int resultCode, Intent data) {
        mFileAccess.onRequestAccessResult(requestCode, resultCode, data);
    }
}
