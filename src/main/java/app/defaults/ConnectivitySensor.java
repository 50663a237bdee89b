/*
 * Reports network availability and Wi-Fi adapter state as LMB_GLOBAL_CONN_CHANGE events, with
 * INTEGER_TYPE 0 for general connectivity and 1 for Wi-Fi state. onGranted posts the current
 * connectivity once from a background thread. It then registers a Wi-Fi state broadcast receiver
 * on a dedicated handler thread and a network callback for a default NetworkRequest. Both
 * listeners go through reportIfChanged, which compares against a status stored per key in
 * preferences and posts only on a change. onRevoked unregisters both listeners and quits the
 * looper.
 */
package app.defaults;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import cloud.CloudEventSender;
import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import startup.AppInitializer;

/**
 * Sensor used to track WiFi state changes and network availability
 */
public class ConnectivitySensor extends BaseMonitor {

    private static ConnectivitySensor instance;
    private final ErrorReporter errorReporter;
    private final Logger logger;
    private final String logTag;
    private WifiReceiver wifiReceiver;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private SharedPreferences preferences;
    private Looper looper;

    private ConnectivitySensor() {
        super(new HashSet<>(Collections.singletonList(
                EventType.LMB_GLOBAL_CONN_CHANGE
        )));
        errorReporter = ErrorReporter.getInstance();
        logger = Logger.getInstance();
        logTag = logger.getTag(this);
        // Calls the inherited start() during construction, so it runs when getInstance first
        // creates the singleton.
        this.start();
    }

    /**
     * Posts the event only when status differs from the value stored under the key type, then
     * stores the new value; -1 marks no stored value, and without preferences every event is
     * posted. Example: stored 1 and the network is lost gives 0, which posts and stores 0; a
     * second loss with 0 posts nothing.
     */
    private void reportIfChanged(Event2 event, String type, int status) {
        if (null == preferences) {
            postEvent(event);
            return;
        }

        int lastKnownStatus = preferences.getInt(type, -1);
        if (status != lastKnownStatus) {
            postEvent(event);
            preferences.edit().putInt(type, status).apply();
        }
    }

    public static synchronized ConnectivitySensor getInstance() {
        if (instance == null) {
            instance = new ConnectivitySensor();
        }
        return instance;
    }

    /**
     * Requires the connectivityManager set by onGranted.
     */
    private boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void registerNetworkCallback(AppContext appContext) {
        networkCallback = new NetworkStateCallback(appContext);
        // The builder is left unmodified, so the request carries only the builder's default
        // capabilities.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    @Override
    public synchronized void onGranted(AppContext appContext) {
        preferences = appContext.getPreferences("LAMBADA_CONNECTIVITY_CHANGE_SHARED_PREFERENCES");
        connectivityManager = appContext.getConnectivityManager();

        // The initial status bypasses reportIfChanged, so it is always posted, with the second
        // Event2 argument true. It does not update the stored status that later comparisons use.
        Thread thread = new Thread() {
            @Override
            public void run() {
                int connectionStatus = isConnected() ? 1 : 0;
                postEvent(new Event2(EventType.LMB_GLOBAL_CONN_CHANGE, true)
                            .put(EventField.INTEGER_TYPE, 0)
                            .put(EventField.INTEGER_STATUS, connectionStatus)
                );
            }
        };
        thread.start();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiReceiver();
        HandlerThread handlerThread = new HandlerThread("LAMBADA_CONNECTIVITY_CHANGE_SENSOR_HANDLER_THREAD");
        handlerThread.start();
        looper = handlerThread.getLooper();
        Handler broadcastHandler = new Handler(looper);

        // The receiver runs on the handler thread's looper instead of the main thread.
        appContext.registerAppReceiverWithPermission(wifiReceiver, intentFilter, null, broadcastHandler);
        registerNetworkCallback(appContext);
    }

    @Override
    public void onRevoked(AppContext appContext) {
        try {
            appContext.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            logger.debug(logTag, "Failed unregistering connectivityChangeReceiver: " + e.getMessage());
            errorReporter.report(e);
        }
        wifiReceiver = null;

        if (looper != null) {
            looper.quit();
        }
        looper = null;

        try {
            // connectivityManager is not cleared here; if no grant happened it is null, and the
            // resulting exception is caught and reported.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
            logger.debug(logTag, "Failed unregistering network callback: " + e.getMessage());
            errorReporter.report(e);
        }
        networkCallback = null;
    }

    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppInitializer.init(context);
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // WIFI_STATE_UNKNOWN is used when the extra is missing. The raw Wi-Fi state is
                // both the event status and the value compared in preferences, under the action
                // string as key.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                Event2 publishedEvent = new Event2(EventType.LMB_GLOBAL_CONN_CHANGE)
                        .put(EventField.INTEGER_TYPE, 1)
                        .put(EventField.INTEGER_STATUS, wifiState);
                reportIfChanged(publishedEvent, action, wifiState);
            }
        }
    }

    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Stays -1 until the first callback, so the first onAvailable after registration does not
         * trigger a cloud send, while every later one does.
         */
        private int lastConnectionState = -1;
        private final CloudEventSender connectionNotifier;

        NetworkStateCallback(AppContext appContext) {
            super();
            connectionNotifier = CloudEventSender.getInstance(appContext);
        }

        private void reportConnection(int status) {
            Event2 publishedEvent = new Event2(EventType.LMB_GLOBAL_CONN_CHANGE)
                    .put(EventField.INTEGER_TYPE, 0)
                    .put(EventField.INTEGER_STATUS, status);

            reportIfChanged(publishedEvent, "CONNECTION_TYPE_NETWORK", status);
        }

        @Override
        public void onAvailable(Network network) {
            reportConnection(1);
            if (lastConnectionState != -1) {
                connectionNotifier.requestSendAsync();
            }

            lastConnectionState = 1;
        }

        @Override
        public void onLost(Network network) {
            reportConnection(0);
            lastConnectionState = 0;
        }
    }
}
