/*
 * Base for deleting a file through the storage access framework, holding the target File, a
 * callback and a background executor; legacyDelete is a plain File.delete. onRequestAccessResult
 * handles a result whose requestCode equals REQUEST_CODE: it persists the granted URI permission,
 * and deleteFile checks that the granted tree matches the file's path before walking the tree off
 * the main thread, reporting to mCallback on the main looper. mFile and mCallback must be set
 * before the result arrives.
 */
package com.bd.android.shared.fileaccess;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.bd.android.shared.asyncs.BdExecutorService;
import com.bd.android.shared.asyncs.IFutureListener;
import com.bd.android.shared.asyncs.INotifyingExecutorService;

import java.io.File;
import java.util.concurrent.Callable;

public abstract class FileAccess {
    /**
     * While this holds -1, only a result with requestCode -1 is handled by onRequestAccessResult.
     */
    static int REQUEST_CODE = -1;

    protected Context mContext;

    protected FileAccessCallback mCallback;

    File mFile;

    private INotifyingExecutorService mExecutorService;

    FileAccess(Context context) {
        this.mContext = context;
        this.mExecutorService = new BdExecutorService();
    }

    public abstract void delete(File file, FileAccessCallback callback);

    boolean legacyDelete(File file) {
        return file.delete();
    }

    private void takeUriPermission(Uri uri,  int flags) {
        ContentResolver resolver = mContext.getContentResolver();
        // Keeps only the read and write grant bits of the intent flags, the modes this call
        // persists.
        resolver.takePersistableUriPermission(uri, flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }

    boolean deleteFile(Uri uri) {
        final Uri rightUri = uri;
        if (isAppropriateRootUri(rightUri)) {
            mExecutorService.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return deleteViaUri(FileAccess.this, rightUri);
                }
            }).setListener(new IFutureListener<Boolean>() {
                @Override
                public void onResult(Boolean result, int errorCode) {
                    // A nonzero errorCode or a false result both report onDeleteFail.
                    if (errorCode == 0 && result)
                        mCallback.onDeleteSuccess();
                    else
                        mCallback.onDeleteFail();
                }
            }, Looper.getMainLooper());
            // True means only that deletion was queued; the outcome arrives later through
            // mCallback.
            return true;
        }
        return false;
    }

    static boolean deleteViaUri(FileAccess fileAccess, Uri uri) {
        return fileAccess.deleteFromUri(uri);
    }

    boolean isAppropriateRootUri(Uri uri) {
        DocumentFile doc = DocumentFile.fromTreeUri(mContext, uri);
        String treeId = doc.getName();
        String path = mFile.getPath();
        // Example: a tree named Download matches /storage/emulated/0/Download/a.txt, since that
        // path contains /Download/.
        if (!path.contains("/" + treeId + "/"))
            return false;
        String encodedPath = uri.getEncodedPath();
        // the granted uri must point at the root of the tree
        return encodedPath.matches(".*%3A$");
    }

    private boolean deleteFromUri(Uri uri) {
        DocumentFile root = DocumentFile.fromTreeUri(mContext, uri);
        String treeId = root.getName();
        // Greedy .* strips through the last match of treeId: /storage/X/a/b.txt becomes /a/b.txt,
        // walked as a, then b.txt.
        String path = mFile.getPath().replaceFirst(".*" + treeId, "");
        DocumentFile child = root;
        // walk down the tree to the document matching the file
        for (String name : path.split("/")) {
            if (!name.isEmpty())
                child = child.findFile(name);
        }
        // If every path segment is empty the walk never moves, and deleting the tree root itself
        // is refused.
        if (child.equals(root))
            child = null;
        return child != null && child.delete();
    }

    public void onRequestAccessResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_CODE == requestCode) {
            if (mCallback == null)
                return;
            if (resultCode == Activity.RESULT_OK) {
                takeUriPermission(intent.getData(), intent.getFlags());
                if (!deleteFile(intent.getData())) {
                    mCallback.onDeleteFail();
                }
            } else
                mCallback.onDeleteFail();
        }
    }
}
