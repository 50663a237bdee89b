package app.work.stop;

import android.content.Context;

import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.multiprocess.RemoteWorkManager;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

public class TagCancelImpl implements ForegroundUpdater {
    @Override
    public ListenableFuture<Void> setForegroundAsync(Context context, UUID id, ForegroundInfo info) {
        // The UUID's string form names the work to move to the foreground.
        return RemoteWorkManager.getInstance(context).setForegroundAsync(id.toString(), info);
    }
}
