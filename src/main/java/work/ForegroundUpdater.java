package work;

import android.content.Context;

import java.util.UUID;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface ForegroundUpdater {
    /**
     * @param context    The application's {@link Context}
     * @param id         The {@link UUID} of the work
     * @param foreground The {@link ForegroundInfo}
     * @return A future that completes when the request has been handled.
     */
    ListenableFuture<Void> setForegroundAsync(Context context, UUID id, ForegroundInfo foreground);
}
