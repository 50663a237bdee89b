package app.share;

import app.util.l_2;

/**
 * Holds the package name of a chosen share target. The name must not be null.
 */
public final class SelectedPackage {
    private final String packageName;

    public final String getPackageName() {
        return this.packageName;
    }

    public SelectedPackage(String selectedPackageName) {
        l_2.f(selectedPackageName, "selectedPackageName");

        this.packageName = selectedPackageName;
    }
}
