package config;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * The message-parsing configuration the control stage sets: the SMS mask, which tells which parts
 * of a message text are kept when it is reduced for its minhash (all ten bits on by default).
 */
public class ConfigProvider {

    private static ConfigProvider instance;

    private final AppContext context;

    private ConfigProvider(AppContext context) {
        this.context = context;
    }

    public static synchronized ConfigProvider getInstance(AppContext context) {
        if (instance == null) {
            instance = new ConfigProvider(context);
        }
        return instance;
    }

    public void setSmsMask(int smsMask) {
        context.getPreferences("lambada_config").edit().putInt("SMS_MASK", smsMask).apply();
    }

    public int getConfig() {
        return context.getPreferences("lambada_config").getInt("SMS_MASK", 1023);
    }
}
