package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts an InternetChangedEvent on the default EventBus each time the default network becomes
 * available, between start and stop.
 */
public final class ConnectivityMonitor {
    private static ConnectivityManager.NetworkCallback callback;

    private ConnectivityMonitor() {
    }

    /** A second start without a stop keeps the first registration. */
    public static synchronized void start(Context context) {
        if (callback != null) {
            return;
        }
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                EventBus.getDefault().post(new InternetChangedEvent());
            }
        };
        connectivityManager(context).registerDefaultNetworkCallback(networkCallback);
        callback = networkCallback;
    }

    public static synchronized void stop(Context context) {
        if (callback != null) {
            connectivityManager(context).unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    private static ConnectivityManager connectivityManager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
