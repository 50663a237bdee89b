/*
 * Resolves string resources by id, formatted with one or two arguments or as a quantity string.
 */
package app.upsell2;

public interface StringResolver {
    String getFormattedString(int resId, String arg);
    String getStringById(int resId);
    String getFormattedTwoArgs(int resId, String arg1, String arg2);
    String getQuantityString(int resId, int value);
}
