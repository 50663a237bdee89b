package scanning;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Gives the chat search's screen limits for the current screen: the compose box of a chat sits in
 * the lower half of the screen.
 */
public class ScanConfigProvider {

    private static ScanConfigProvider instance;

    public static synchronized ScanConfigProvider getInstance() {
        if (instance == null) {
            instance = new ScanConfigProvider();
        }
        return instance;
    }

    public ScanConfig getConfig() {
        int height = AppContext.requireInstance().getScreenSize().second;
        return new ScanConfig(height / 2);
    }
}
