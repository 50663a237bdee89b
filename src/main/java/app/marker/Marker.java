/*
 * Declares an empty final class with no fields, methods or state.
 */
package app.marker;

public final class  Marker {
}
