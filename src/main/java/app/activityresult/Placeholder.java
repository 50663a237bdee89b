/*
 * Declares an empty public class with no members of its own.
 */
package app.activityresult;

public class Placeholder {
}
