package app.commands;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last status reported to the cloud for each remote task, so a status already sent is not
 * sent again. One store per process, kept in its own preferences file.
 */
final class StatusStore {
    private static StatusStore instance;

    private final SharedPreferences prefs;

    private StatusStore(Context context) {
        prefs = context.getSharedPreferences("bd.commands.status", Context.MODE_PRIVATE);
    }

    static synchronized StatusStore getInstance(Context context) {
        if (instance == null) {
            instance = new StatusStore(context.getApplicationContext());
        }
        return instance;
    }

    String getStatus(String taskId) {
        return prefs.getString(taskId, null);
    }

    void setStatus(String taskId, String status) {
        prefs.edit().putString(taskId, status).apply();
    }
}
