/*
 * Chooses which cloud scan servers CloudQuery contacts. refreshConfig, called before
 * getServerList, fetches a config through BdCloudComm at most once per benchmark interval. It
 * normalizes the returned server URLs and stores them, with the interval and the refresh time, in
 * the FALX_CLOUD_COMM preferences and in a static cache. getServerList reads that cache, loading
 * it from preferences on first use, and returns up to three shuffled candidates with the default
 * server placed first when it is absent.
 */
package app.ralvorio;

import android.content.Context;
import android.content.SharedPreferences;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.R;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import time.Clock;

public class ServerDispatcher {

    /**
     * Loaded lazily from preferences and replaced whole by saveServerList; it is never changed in
     * place, since getServerList works on a copy.
     */
    private static Set<String> backupServers; // in-memory cached list
    private static final String TAG = "d";

    private static long getBenchmarkInterval(Context context) {
        // The default of 7200 applies until a config stores a value; refreshConfig compares it
        // with the Clock difference divided by 1000.
        return context.getSharedPreferences("FALX_CLOUD_COMM", 0)
                .getLong("dispatch_benchmark_interval_time", 2 * 60 * 60); // 2h
    }


    protected static String getDefaultServer(Context context) {
        return context.getString(R.string.NIMBUS_AM_TARGET);
    }

    private static long getLastRefreshTime(Context context) {
        return context.getSharedPreferences("FALX_CLOUD_COMM", 0)
                .getLong("dispatch_last_refresh_time", 0);
    }

    public static List<String> getServerList(Context context) {
        if (backupServers == null) {
            backupServers = context.getSharedPreferences("FALX_CLOUD_COMM", Context.MODE_PRIVATE)
                    .getStringSet("dispatch_server_list", Collections.<String>emptySet());
        }

        // Copying keeps the shuffle and the trimming from touching the cached set.
        List<String> ret = new ArrayList<>(backupServers);
        Collections.shuffle(ret);

        // the default server comes first when missing; at most 3 servers are returned
        String defaultUrl = getDefaultServer(context);
        // A default that is already in the saved set keeps its shuffled position and can be cut
        // off by the three-entry limit.
        if (!ret.contains(defaultUrl)) {
            ret.add(0, defaultUrl);
        }

        if (ret.size() > 3) {
            // The result is a view over the shuffled list, which CloudQuery may clear and refill.
            ret = ret.subList(0, 3);
        }

        return ret;
    }

    /**
     * Not thread safe.
     */
    protected static void refreshConfig(Context context) {

        // Because the difference is absolute, a stored refresh time that lies ahead of the clock
        // also skips the refresh until the gap exceeds the interval.
        if ((Math.abs(Clock.now() - getLastRefreshTime(context)) / 1000 < getBenchmarkInterval(context))) {
            return;
        }

        BdCloudComm cc = new BdCloudComm();
        BdCloudCommResponse resp = cc.request("android-sdk/config", new JSONObject());
        // On a failed request nothing is saved, so the next call tries again.
        if (resp == null || resp.getHttpResponseCode() != 200) {
            BDUtils.logDebugError(TAG, "android-sdk/config request falied!");
            return;
        }

        JSONObject envelope = resp.getJsonRpcResponse();
        if (envelope == null) {
            BDUtils.logDebugError(TAG, "android-sdk/config - failed to parse json response");
            return;
        }

        try {
            int benchmarkInterval = envelope.getInt("benchmarkInterval");
            BDUtils.logDebugDebug(TAG, " benchmarkInterval = " + benchmarkInterval);
            // The interval is stored before the server list is read. A malformed servers field
            // therefore keeps the new interval but records no refresh time, and the next call
            // fetches again.
            saveBenchmarkInterval(context, benchmarkInterval);

            JSONArray servers = envelope.getJSONArray("servers");
            if (servers != null) {
                BDUtils.logDebugDebug(TAG, "Loading backup server list... ");
                Set<String> servs = new HashSet<>();
                for (int index = 0; index < servers.length(); index++) {
                    String serverStr = servers.getString(index);
                    serverStr = normalizeServerUrl(context, serverStr);
                    servs.add(serverStr);
                    BDUtils.logDebugDebug(TAG, " server = " + serverStr);
                }
                saveServerList(context, servs);
                saveLastRefreshTime(context, Clock.now());
            }
        } catch (JSONException e) {
            BDUtils.logDebugError(TAG, " jsonException = " + e);
        }
    }

    private static void saveBenchmarkInterval(Context context, long benchmarkInterval) {
        SharedPreferences prefs = context.getSharedPreferences("FALX_CLOUD_COMM", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("dispatch_benchmark_interval_time", benchmarkInterval).apply();
    }

    private static void saveLastRefreshTime(Context context, long time) {
        SharedPreferences prefs = context.getSharedPreferences("FALX_CLOUD_COMM", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("dispatch_last_refresh_time", time).apply();
    }

    private static void saveServerList(Context context, Set<String> serverList) {
        backupServers = serverList;
        context.getSharedPreferences("FALX_CLOUD_COMM", 0)
                .edit()
                .putStringSet("dispatch_server_list", serverList)
                .apply();
    }

    /**
     * Returns a normalized version of the specified url:
     * - prefixes "https://" when the url does not start with "http"
     * - removes a trailing "/"
     * Returns the default server if the url is null or empty
     */
    protected static String normalizeServerUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return getDefaultServer(context);
        }

        // Any value starting with http, including https, is kept as it is.
        if (!url.startsWith("http")) {
            url = "https://" + url;
        }

        // Only one trailing slash is removed, so a URL ending in two slashes keeps one.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }
}
