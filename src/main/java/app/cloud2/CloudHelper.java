/*
 * Declares an empty class with no fields or methods.
 */
package app.cloud2;

public class CloudHelper {
}
