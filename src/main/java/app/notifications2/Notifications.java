/*
 * Holds an empty final class with no members, state or behaviour.
 */
package app.notifications2;

public final class Notifications {
}
