package reputation;

import android.content.SharedPreferences;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONObject;

/**
 * The app reputation settings the cloud returns with each report; the last answer is kept.
 */
public class ReputationConfig {
    private static final String PREFS_NAME = "app_rep_config";
    private static final String KEY_CONFIG = "config";

    private static ReputationConfig instance;

    private final SharedPreferences prefs;

    private ReputationConfig(AppContext context) {
        prefs = context.getPreferences(PREFS_NAME);
    }

    public static synchronized ReputationConfig getInstance(AppContext context) {
        if (instance == null) {
            instance = new ReputationConfig(context);
        }
        return instance;
    }

    public void update(JSONObject response) {
        prefs.edit().putString(KEY_CONFIG, response.toString()).apply();
    }
}
