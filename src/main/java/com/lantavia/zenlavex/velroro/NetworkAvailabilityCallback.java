package com.lantavia.zenlavex.velroro;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.lantavia.lambada.shared.context.AppContext;

import reporting.ErrorReporter;

/**
 * Once any network becomes available, this asks the checker to flush pending alerts after a short
 * delay.
 */
class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    private final ZenlaVexChecker checker;

    private NetworkAvailabilityCallback(AppContext context, ZenlaVexChecker zenlaVexChecker) {
        checker = zenlaVexChecker;

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        ConnectivityManager connectivityManager = context.getConnectivityManager();
        try {
            // An empty request matches any network. A failed registration is reported and
            // swallowed, so no callback is registered.
            connectivityManager.registerNetworkCallback(builder.build(), this);
        } catch (IllegalArgumentException | SecurityException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    static void register(AppContext context, ZenlaVexChecker zenlaVexChecker) {
        // The ConnectivityManager registration holds the instance, so nothing is returned.
        new NetworkAvailabilityCallback(context, zenlaVexChecker);
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        Handler handler = new Handler();

        int delayMillis = 3000;
        // The Thread is never started. Only its run method is called, on the handler's looper
        // after 3000 ms.
        handler.postDelayed(new Thread() {
            @Override
            public void run() {
                checker.flushPendingAlerts();
            }
        }, delayMillis);
    }
}
