package com.bd.android.shared.fileaccess;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Deletes a file directly; where that is refused (a file on removable storage), asks the user to
 * grant access to the storage's root and deletes it through that access once granted
 * (FileAccess.onRequestAccessResult).
 */
final class StorageFileAccess extends FileAccess {
    private static final int ACCESS_REQUEST_CODE = 4242;

    StorageFileAccess(Context context) {
        super(context);
    }

    @Override
    public void delete(File file, FileAccessCallback callback) {
        mFile = file;
        mCallback = callback;
        if (legacyDelete(file)) {
            callback.onDeleteSuccess();
            return;
        }
        if (!file.exists()) {
            callback.onDeleteFail();
            return;
        }
        REQUEST_CODE = ACCESS_REQUEST_CODE;
        callback.onRequestAccess(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE, true);
    }
}
