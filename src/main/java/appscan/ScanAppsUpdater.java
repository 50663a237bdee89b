package appscan;

import com.lantavia.lambada.shared.context.AppContext;

import app.evrovio.Logger;
import zenlavex.config.ZenlaVexSettings;

/**
 * Told when the control stage changes the apps whose ads or web views are scanned. The ad and
 * web-view scanners are not part of this program, so the change is only logged.
 */
public class ScanAppsUpdater {

    private static final String TAG = Logger.getInstance().getTag(ScanAppsUpdater.class);

    public static void updateAdsApps(AppContext context, ZenlaVexSettings settings) {
        Logger.getInstance().debug(TAG, "ads apps: " + settings.getAdsPackages());
    }

    public static void updateWebViewApps(AppContext context, ZenlaVexSettings settings) {
        Logger.getInstance().debug(TAG, "web view apps: " + settings.getWebViewPackages());
    }
}
