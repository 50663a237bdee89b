package config;

import android.content.SharedPreferences;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Settings the cloud's control stage hands to the SMS scanning: the mask of SMS checks.
 */
public final class ConfigProvider {
    private static ConfigProvider instance;

    private final SharedPreferences prefs;

    private ConfigProvider(AppContext context) {
        prefs = context.getPreferences("lambada_config");
    }

    public static synchronized ConfigProvider getInstance(AppContext context) {
        if (instance == null) {
            instance = new ConfigProvider(context);
        }
        return instance;
    }

    public void setSmsMask(int smsMask) {
        prefs.edit().putInt("SMS_MASK", smsMask).apply();
    }
}
