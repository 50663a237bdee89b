/*
 * Runs antitheft cloud requests and reports on the device side. onReceive takes an intent carrying
 * a JSON "payload" extra and hands it to processPayload, which sends the request described there
 * on a single background worker. The report methods build location, lock and wipe results and send
 * them to fixed "connect/antitheft_mgmt" methods. A request that does not get back 200 is queued
 * with CloudMessenger, keyed by an action string. cancelAll clears those queues and stops the
 * worker; the worker and its teardown share one class-level monitor.
 */
package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacktask.SingleThreadExecutor;
import app.cloud.CloudMessenger;
import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.BDUtils;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;

public class CloudMessageManager extends BroadcastReceiver {
    private static final String TAG = CloudMessageManager.class.getSimpleName();

    /**
     * Created lazily by processPayload and shut down and nulled by cancelAll, both under the class
     * monitor, so a payload arriving after cancelAll gets a fresh worker instead of the stopped
     * one.
     */
    private static SingleThreadExecutor executor;

    /**
     * Cancels queued retries under the three action strings the report methods use, then
     * interrupts any running task through shutdownNow; the task checks the interrupt flag between
     * its steps so it stops before sending.
     */
    public static void cancelAll(Context context) {
        String intentAction = "com.lantavia.antitheft.intent.action.LOCATE_ACTION";
        CloudMessenger.cancelCloudMessage(context, intentAction);
        intentAction = "com.lantavia.antitheft.intent.action.LOCK_ACTION";
        CloudMessenger.cancelCloudMessage(context, intentAction);
        intentAction = "com.lantavia.antitheft.intent.action.WIPE_ACTION";
        CloudMessenger.cancelCloudMessage(context, intentAction);

        synchronized (CloudMessageManager.class) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * Tasks run one at a time in submission order on the single-thread worker; context and intent
     * are captured and read later on that thread.
     */
    private static synchronized void processPayload(Context context, Intent intent) {
        if (executor == null) {
            executor = new SingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A logged-out session drops this payload and all queued retries, because nothing
                // can be sent without auth headers.
                if (!LoginSession.isLoggedIn()) {
                    cancelAll(context);
                    return;
                }

                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                if (intent == null) {
                    return;
                }

                String payload = intent.getStringExtra("payload");
                if (payload == null) {
                    return;
                }

                String action = intent.getAction();

                try {
                    // The outer object needs the keys service, method, app_id and payload, where
                    // payload is itself a JSON string parsed below; a missing key ends the task
                    // without sending or queueing anything.
                    JSONObject item = new JSONObject(payload);
                    String service = item.optString("service", null);
                    if (service == null) {
                        return;
                    }
                    String method = item.optString("method", null);
                    if (method == null) {
                        return;
                    }
                    String appId = item.optString("app_id", null);
                    if (appId == null) {
                        return;
                    }
                    String parameters = item.optString("payload", null);
                    if (parameters == null) {
                        return;
                    }

                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    JSONObject request = new JSONObject(parameters);
                    // Headers come from the SDK's own app id; the appId read from the payload is
                    // used only as the key when re-queueing. With no headers the request is
                    // neither sent nor queued.
                    JSONObject headers = ConnectLoginHelper.getAuthHeaders(EvroVioProvider.INSTANCE.getAppId());
                    if (headers != null) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        // On failure the request is re-queued under the intent's action, so
                        // cancelAll can later cancel it by that action.
                        int rc = CloudMessenger.sendCloudMessage(service, method, request, headers);
                        if (rc != 200) {
                            CloudMessenger.enqueueCloudMessage(context, action, service, method, appId, request);
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; such a payload is never queued for a retry.
                    BDUtils.logError(TAG, "JSONException: " + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Builds {"geo": {...}, "wifis": [...]} and returns the send status, or 706 when headers are
     * missing or JSON building fails; the timestamp is in whole seconds, e.g. a location time of
     * 90,500 ms gives 90.
     */
    public static int sendLocateResult(Context context, Location location) {

        BDUtils.logDebug(TAG, " begin sendLocateResult ...");

        try {
            SettingsManager2 settings = SettingsManager2.getInstance();
            JSONObject report = new JSONObject();
            JSONObject geolocation = new JSONObject();
            geolocation.put("lat", location.getLatitude());
            geolocation.put("long", location.getLongitude());
            geolocation.put("timestamp", java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(location.getTime()));
            if (location.hasAccuracy()) {
                geolocation.put("accuracy", location.getAccuracy());
            }

            // Asks for a single address; an IOException leaves the address out but the report is
            // still sent, and putOpt leaves out any address part that is null.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    JSONObject jsonAddress = new JSONObject();
                    jsonAddress.putOpt("country", address.getCountryName());
                    jsonAddress.putOpt("locality", address.getLocality());
                    jsonAddress.putOpt("sublocality", address.getSubLocality());
                    jsonAddress.putOpt("streetname", address.getThoroughfare());
                    jsonAddress.putOpt("streetnumber", address.getSubThoroughfare());
                    geolocation.put("address", jsonAddress);
                }
            } catch (IOException e) {
            }
            report.put("geo", geolocation);

            // Wi-Fi access points are added only when the list has at least one entry.
            JSONArray wifiList = settings.getWifiAccessPoints();
            if (wifiList != null && wifiList.length() > 0) {
                report.put("wifis", wifiList);
            }
            BDUtils.logDebug(TAG, "sendLocateResult : " +  report.toString());

            JSONObject headers = ConnectLoginHelper.getAuthHeaders(EvroVioProvider.INSTANCE.getAppId());
            if (headers == null) {
                return 706;
            }
            // On failure the report is queued under LOCATE_ACTION, with the app id.
            int rc = CloudMessenger.sendCloudMessage("connect/antitheft_mgmt", "report_location", report, headers);
            if (200 != rc) {
                CloudMessenger.enqueueCloudMessage(context, "com.lantavia.antitheft.intent.action.LOCATE_ACTION",
                        "connect/antitheft_mgmt", "report_location", EvroVioProvider.INSTANCE.getAppId(), report);
            }
            BDUtils.logDebug(TAG, " ... end sendLocateResult");
            return rc;

        } catch (JSONException e) {
            return 706;
        }
    }

    /**
     * Maps the lock code to a report: 200 gives {"lock":1}; 702 gives
     * {"error":"DEVICE_ADMIN_OFF","lock":0}; 709 gives "LOCK_OFF"; any other code, e.g. 500, gives
     * "LOCK_FAIL" with lock 0.
     */
    public static int reportLockResult(Context context, int lockResult) {
        BDUtils.logDebug(TAG, " begin sendLockResult ... lockResult = " + lockResult);

        try {
            JSONObject report = new JSONObject();
            switch (lockResult) {
                case 200:
                    break;
                case 702:
                    report.put("error", "DEVICE_ADMIN_OFF");
                    break;
                case 709:
                    report.put("error", "LOCK_OFF");
                    break;
                default:
                    report.put("error", "LOCK_FAIL");
                    break;
            }

            report.put("lock", (lockResult == 200) ? 1 : 0);

            JSONObject headers = ConnectLoginHelper.getAuthHeaders(EvroVioProvider.INSTANCE.getAppId());
            BDUtils.logDebug(TAG, "sendLockResult : " +  report.toString());
            int rc = CloudMessenger.sendCloudMessage("connect/antitheft_mgmt", "report_lock_status", report, headers);
            if (200 != rc) {
                CloudMessenger.enqueueCloudMessage(context, "com.lantavia.antitheft.intent.action.LOCK_ACTION",
                        "connect/antitheft_mgmt", "report_lock_status", EvroVioProvider.INSTANCE.getAppId(), report);
            }
            BDUtils.logDebug(TAG, " ... end sendLockResult");
            return rc;

        } catch (JSONException e) {
            return 706;
        }
    }

    /**
     * "WIPE_FULL_OK" gives {"wipe":1}; any other result string is copied into the report as the
     * error, e.g. "X" gives {"error":"X","wipe":0}.
     */
    public static int reportWipeResult(Context context, String wipeResult) {
        BDUtils.logDebug(TAG, " begin sendWipeResult ...");

        try {
            JSONObject report = new JSONObject();

            if (!wipeResult.equals("WIPE_FULL_OK")) {
                report.put("error", wipeResult);
            }


            report.put("wipe", (wipeResult.equals("WIPE_FULL_OK")) ? 1 : 0);

            JSONObject headers = ConnectLoginHelper.getAuthHeaders(EvroVioProvider.INSTANCE.getAppId());
            int rc = CloudMessenger.sendCloudMessage("connect/antitheft_mgmt", "report_wipe_status", report, headers);
            if (200 != rc) {
                CloudMessenger.enqueueCloudMessage(context, "com.lantavia.antitheft.intent.action.WIPE_ACTION",
                        "connect/antitheft_mgmt", "report_wipe_status", EvroVioProvider.INSTANCE.getAppId(), report);
            }
            BDUtils.logDebug(TAG, " ... end sendWipeResult");
            return rc;

        } catch (JSONException e) {
            return 706;
        }
    }

    /**
     * Requires an action because it becomes the retry key in processPayload; the intent and
     * payload checks are repeated on the worker thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        BDUtils.logDebug(TAG, "antitheft.CloudMessageManager onReceive, action = " + action);

        String payload = intent.getStringExtra("payload");
        if (payload == null) {
            return;
        }
        processPayload(context, intent);
    }

}
