/*
 * Lazily created singleton filter that matches a package name when it equals one of the lines
 * AppStateManager loaded from its tlds resource; every call reads the shared set, so
 * AppStateManager.init must have run.
 */
package app.device;

import java.util.Set;

public class KnownPackageChecker implements PackageFilter {
    private static KnownPackageChecker instance;

    private KnownPackageChecker() {

    }

    public synchronized static KnownPackageChecker getInstance() {
        if (instance == null) {
            instance = new KnownPackageChecker();
        }

        return instance;
    }

    @Override
    public boolean matches(String packageName) {
        return getTlds().contains(packageName);
    }

    public Set<String> getTlds() {
        return AppStateManager.getInstance().getTlds();
    }
}
