/*
 * Immutable holder for a package name that must not be null.
 */
package app.share;

import kotlin.jvm.internal.Intrinsics;

public final class SelectedPackage {
    private final String packageName;

    public final String getPackageName() {
        return this.packageName;
    }

    public SelectedPackage(String selectedPackageName) {
        Intrinsics.checkNotNullParameter(selectedPackageName, "selectedPackageName");

        this.packageName = selectedPackageName;
    }
}
