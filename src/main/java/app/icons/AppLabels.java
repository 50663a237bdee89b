/*
 * Declares a title and subtitle pair of display strings.
 */
package app.icons;

public interface AppLabels {
    String getTitle();
    String getSubtitle();
}
