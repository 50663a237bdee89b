package work;

import android.content.Context;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Same shape as ForegroundUpdater, but hands over androidx.work.Data instead of ForegroundInfo.
 */
public interface ForegroundUpdaterCompat {

    /**
     * @param context The application's {@link Context}
     * @param id      The {@link UUID} of the work
     * @param data    The data to hand over
     */
    ListenableFuture<Void> setForegroundAsync(
            Context context,
            UUID id,
            androidx.work.Data data);
}
