package locationclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The fused location client of Google Play services where they are installed; elsewhere a client
 * on the platform's LocationManager.
 */
public final class LocationClientFactory {

    private LocationClientFactory() {
    }

    public static LocationClient getClient(Context context) {
        if (hasPlayServices(context)) {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            return client::getCurrentLocation;
        }
        return new PlatformLocationClient(context.getApplicationContext());
    }

    private static boolean hasPlayServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * High accuracy asks the GPS provider first, the other priorities the network provider; the
     * first enabled of GPS, network and fused is used.
     */
    private static final class PlatformLocationClient implements LocationClient {
        private final LocationManager locationManager;

        PlatformLocationClient(Context context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        private String pickProvider(int priority) {
            String[] order = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.FUSED_PROVIDER};
            for (String provider : order) {
                if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                    return provider;
                }
            }
            return null;
        }

        @SuppressLint("MissingPermission")
        @Override
        public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
            TaskCompletionSource<Location> source = cancellationToken == null
                    ? new TaskCompletionSource<>() : new TaskCompletionSource<>(cancellationToken);
            String provider = locationManager == null ? null : pickProvider(priority);
            if (provider == null) {
                source.trySetResult(null);
                return source.getTask();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    CancellationSignal signal = new CancellationSignal();
                    if (cancellationToken != null) {
                        cancellationToken.onCanceledRequested(signal::cancel);
                    }
                    locationManager.getCurrentLocation(provider, signal, Runnable::run, source::trySetResult);
                } else {
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            source.trySetResult(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            source.trySetResult(null);
                        }
                    };
                    locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                    if (cancellationToken != null) {
                        cancellationToken.onCanceledRequested(() -> locationManager.removeUpdates(listener));
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
                source.trySetException(e);
            }
            return source.getTask();
        }
    }
}
