/*
 * Declares lookup and formatting of string resources, using named placeholders for one or two
 * values or positional arguments.
 */
package app.cards3;

public interface TextFormatter {

    String formatTwoPlaceholders(int messageKey, String placeholder1, int valueResId1,
                                 String placeholder2, int valueResId2);

    String formatOnePlaceholder(int messageKey, String placeholder, int valueResId);

    String format(int messageKey, Object... value);

    String getString(int messageKey);
}
