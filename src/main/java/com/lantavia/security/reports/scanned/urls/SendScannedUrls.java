package com.lantavia.security.reports.scanned.urls;

import android.content.Context;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;
import com.lantavia.security.reports.scanned.urls.data.ScannedUrls;
import com.lantavia.security.reports.scanned.urls.data.ScannedUrlsDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;

/**
 * Sends the stored scanned-URL counts to the cloud under the login's connect source, and drops
 * them once the cloud took them. Nothing is sent while no count is stored or no one is logged in.
 */
public final class SendScannedUrls {
    public static final Companion Companion = new Companion();
    private static final String TAG = "ScannedUrls";

    private SendScannedUrls() {
    }

    private static void send(Context context) {
        ScannedUrlsDatabase database = ScannedUrlsDatabase.companion.getDatabase(context);
        List<ScannedUrls> counts = database.getScannedUrlDao().getAll();
        JSONObject connectSource = ConnectLoginHelper.getConnectSource(AppConfig.fullConnectAppId);
        if (counts.isEmpty() || connectSource == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (ScannedUrls entry : counts) {
                list.put(new JSONObject().put("date", entry.date).put("hour", entry.hour).put("count", entry.count));
            }
            CloudResponse response = new CloudCommWrapper().sendJsonRpc("connect/app_mgmt", "report_scanned_urls",
                    new JSONObject().put("scanned_urls", list), connectSource);
            if (response != null && response.getStatusCode() == 200 && response.getResultObject() != null) {
                database.getScannedUrlDao().deleteAll();
            } else {
                BDUtils.logError(TAG, "scanned urls not sent: " + (response != null ? response.getStatusCode() : -1));
            }
        } catch (JSONException e) {
            BDUtils.logError(TAG, "scanned urls not sent: " + e.getMessage());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /** Runs off the main thread: the database and the network are not used on it. */
        public final void sendScannedUrls(Context context) {
            new Thread(() -> send(context.getApplicationContext())).start();
        }
    }
}
