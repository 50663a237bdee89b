/*
 * Keeps the cloud dispatcher's lasting state in the private "bd.connect" SharedPreferences: the
 * server list as a JSON array string, the refresh interval in seconds, the last refresh time and a
 * generated client UUID. A single instance is created by getInstance, which
 * CloudCommWrapper.initialize calls. Other code reaches it through peekInstance, which returns
 * null before that. The default server comes from a string resource read once at construction.
 */
package app.cloud2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.chilisecurity.security.R;

class DispatchPrefs {
    private static DispatchPrefs instance;

    private Context context;
    private SharedPreferences prefs = null;

    private String defaultServer;

    private DispatchPrefs(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("bd.connect", Context.MODE_PRIVATE);

        defaultServer = context.getString(R.string.default_server);

        // Drop the legacy client id
        if (prefs.contains("client_id")) {
            prefs.edit().remove("client_id").apply();
        }
    }

    /**
     * The first context wins; later calls ignore their argument and return the same object.
     */
    synchronized static DispatchPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new DispatchPrefs(context);
        }

        return instance;
    }

    synchronized static DispatchPrefs peekInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    String getDefaultServer() {
        return defaultServer;
    }

    /**
     * Synchronized so two first calls cannot each store a different UUID. apply updates the
     * in-memory values at once, so the read below sees the new value.
     */
    synchronized String getClientUuid() {
        if (!prefs.contains("client_uuid")) {
            String uuid = UUID.randomUUID().toString();
            prefs.edit().putString("client_uuid", uuid).apply();
        }
        return prefs.getString("client_uuid", null);
    }

    /**
     * An unset key parses as "[]" and gives an empty list. Null comes back only when the stored
     * text is not a JSON array, and elements that fail getString are reported and skipped.
     */
    List<String> getServerList() {
        JSONArray jsonArray;

        List<String> res = new LinkedList<String>();

        try {
            jsonArray = new JSONArray(prefs.getString("dispatch_list", "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    res.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    CloudCommWrapper.reportMessage("jsonException when reading server list from prefs: " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            res = null;
        }

        return res;
    }

    void saveServerList(CopyOnWriteArrayList<String> servers) {
        JSONArray jsonArray = new JSONArray(servers);
        prefs.edit().putString("dispatch_list", jsonArray.toString()).apply();
    }

    /**
     * Seconds, which refreshServers compares with elapsed milliseconds divided by 1000; the
     * default of 3600 means one hour.
     */
    int getBenchmarkInterval() {
        return prefs.getInt("dispatch_benchmark_interval", 3600);
    }

    void setBenchmarkInterval(int interval) {
        prefs.edit().putInt("dispatch_benchmark_interval", interval).apply();
    }

    long getLastRefreshTime() {
        return prefs.getLong("dispatch_last_refresh_time", 0);
    }

    void setLastRefreshTime(long timestamp) {
        prefs.edit().putLong("dispatch_last_refresh_time", timestamp).apply();
    }
}
