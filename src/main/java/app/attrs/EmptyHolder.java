/*
 * Declares an empty final class with no fields or methods.
 */
package app.attrs;

public final class EmptyHolder {
}
