package app.work.stop;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ProgressUpdater;
import androidx.work.multiprocess.RemoteWorkManager;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

public class IdCancelImpl implements ProgressUpdater {
    @Override
    public ListenableFuture<Void> updateProgress(Context context, UUID id, Data info) {
        // Sets the progress by the UUID itself, not by its string form.
        return RemoteWorkManager.getInstance(context).setProgress(id, info);
    }
}
