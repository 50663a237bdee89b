package app.gplay;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * The Google Play Store app installed on the device, as the reputation reports describe it.
 */
public class PlayStoreInfo {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static PlayStoreInfo instance;

    private final AppContext context;

    private PlayStoreInfo(AppContext context) {
        this.context = context;
    }

    public static synchronized PlayStoreInfo getInstance(AppContext context) {
        if (instance == null) {
            instance = new PlayStoreInfo(context);
        }
        return instance;
    }

    /**
     * The Play Store's version code, or -1 when it is not installed.
     */
    public long getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
