package app.layout;

/**
 * A point of a {@link Track}; nothing reads its fields.
 */
public final class TrackPoint {
}
