package locationclient;

import android.location.Location;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

/**
 * One current-location fix at a given priority (LocationRequest.PRIORITY_*). The task completes
 * with null when no location is available.
 */
public interface LocationClient {
    Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken);
}
