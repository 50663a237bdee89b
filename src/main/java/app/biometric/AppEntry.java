/*
 * Describes one app entry with a label, a package name and three flags. Equality and hash code use
 * only the package name, while sorting compares labels ignoring case.
 */
package app.biometric;

public class AppEntry implements Comparable<AppEntry> {

    public String label;
    public String packageName;
    public boolean enabled;
    public boolean locked;
    public boolean hidden;
    public String iconUrl;

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppEntry) {
            return ((AppEntry)o).packageName.equals(this.packageName);
        }
        return false;
    }

    @Override
    public int compareTo(AppEntry otherApp) {
        // Labels that differ only in case compare as 0. For example, "Mail" and "mail" sort as
        // equal, while equals still tells them apart by package name.
        return this.label.compareToIgnoreCase(otherApp.label);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
