package app.display;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Gives the screen limits for the current screen: the status and action bars take about the top
 * tenth of it.
 */
public class ScreenLimitsProvider {

    private static ScreenLimitsProvider instance;

    public static synchronized ScreenLimitsProvider getInstance() {
        if (instance == null) {
            instance = new ScreenLimitsProvider();
        }
        return instance;
    }

    public ScreenLimits getLimits() {
        return new ScreenLimits(AppContext.requireInstance().getScreenSize().second / 10);
    }
}
