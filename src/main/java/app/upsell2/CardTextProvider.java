/*
 * Supplies the texts, the icon and background resources, and the colors that an upsell card
 * displays.
 */
package app.upsell2;

public interface CardTextProvider {
    CharSequence getTitle();
    CharSequence getSubtitle();
    CharSequence getButtonText();
    int getIconRes();
    int getBackgroundRes();
    int getAccentColor();
    int getTextColor();
}
