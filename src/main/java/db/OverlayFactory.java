package db;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lantavia.security.material.ScreenHost;

/**
 * Makes the overlay screens the dashboard opens by name: the overlay ScreenHost shows for that
 * tag, or none (null) where this app has no such screen (the VPN app's overlay: the VPN screens
 * are not part of this app).
 */
public final class OverlayFactory {
    private static final OverlayFactory INSTANCE = new OverlayFactory();

    private OverlayFactory() {
    }

    public static OverlayFactory getInstance() {
        return INSTANCE;
    }

    public Fragment createOverlay(FragmentManager manager, String name) {
        String className = ScreenHost.Companion.getFRAGMENTS().get(name);
        if (className == null) {
            return null;
        }
        return manager.getFragmentFactory().instantiate(Fragment.class.getClassLoader(), className);
    }
}
