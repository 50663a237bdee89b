/*
 * Single-method contract that decides whether a package name matches a filter.
 */
package app.device;

public interface PackageFilter {
    boolean matches(String packageName);
}
