/*
 * Collects package names into two separate insertion-ordered sets, one of identities and one of
 * app packages. Each set drops duplicates on its own, so positions in the two need not line up.
 * The getters return the live sets.
 */
package app.device;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class PackageNameIndex {
    private final LinkedHashSet<String> keys = new LinkedHashSet<>();
    private final LinkedHashSet<String> values = new LinkedHashSet<>();

    public PackageNameIndex() {

    }

    public void addPackage(String packageName) {
        this.addMapping(packageName, packageName);
    }

    public void addMapping(String identity, String appPackage) {
        keys.add(identity);
        values.add(appPackage);
    }

    public HashSet<String> getValues() {
        return values;
    }

    public HashSet<String> getKeys() {
        return keys;
    }
}
