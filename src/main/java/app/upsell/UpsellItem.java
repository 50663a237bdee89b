/*
 * Immutable description of one upsell card, made of nine int resource or visibility values plus
 * one literal string. UpsellAdapter reads it through the getters to fill a card. Its value-based
 * equals lets UpsellAdapter.updateItems skip positions whose item has not changed.
 */
package app.upsell;

import java.util.Objects;

public final class UpsellItem {
    /**
     * cardBackground is a color resource id. The title, subtitle, content and button fields are
     * string resource ids, and appIcon and cardIcon are drawable resource ids, as UpsellAdapter
     * resolves them.
     */
    private final int cardBackground;
    private final int cardTitle;
    private final int cardSubtitle;
    private final int cardContent;
    private final String longestContent;
    private final int positiveButtonResId;
    private final int negativeButtonResId;
    private final int negativeButtonVisibility;
    private final int appIcon;
    private final int cardIcon;

    /**
     * Values are stored as given, with no range or null checks.
     */
    public UpsellItem(int cardBackground, int cardTitle, int cardSubtitle, int cardContent, String longestContent, int positiveButtonResId, int negativeButtonResId, int negativeButtonVisibility, int appIcon, int cardIcon) {
        this.cardBackground = cardBackground;
        this.cardTitle = cardTitle;
        this.cardSubtitle = cardSubtitle;
        this.cardContent = cardContent;
        this.longestContent = longestContent;
        this.positiveButtonResId = positiveButtonResId;
        this.negativeButtonResId = negativeButtonResId;
        this.negativeButtonVisibility = negativeButtonVisibility;
        this.appIcon = appIcon;
        this.cardIcon = cardIcon;
    }

    public final int getAppIcon() {
        return this.appIcon;
    }

    public final int getCardBackground() {
        return this.cardBackground;
    }

    public final int getCardContent() {
        return this.cardContent;
    }

    public final int getCardIcon() {
        return this.cardIcon;
    }

    public final int getCardSubtitle() {
        return this.cardSubtitle;
    }

    public final int getCardTitle() {
        return this.cardTitle;
    }

    public final String getLongestContent() {
        return this.longestContent;
    }

    public final int getNegativeButtonResId() {
        return this.negativeButtonResId;
    }

    public final int getNegativeButtonVisibility() {
        return this.negativeButtonVisibility;
    }

    public final int getPositiveButtonResId() {
        return this.positiveButtonResId;
    }

    /**
     * Compares all ten fields, longestContent through the null-tolerant Objects.equals and the
     * rest by int equality, and returns false at the first difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpsellItem)) {
            return false;
        }
        UpsellItem other = (UpsellItem) obj;
        if (this.cardBackground != other.cardBackground) {
            return false;
        }
        if (this.cardTitle != other.cardTitle) {
            return false;
        }
        if (this.cardSubtitle != other.cardSubtitle) {
            return false;
        }
        if (this.cardContent != other.cardContent) {
            return false;
        }
        if (!Objects.equals(this.longestContent, other.longestContent)) {
            return false;
        }
        if (this.positiveButtonResId != other.positiveButtonResId) {
            return false;
        }
        if (this.negativeButtonResId != other.negativeButtonResId) {
            return false;
        }
        if (this.negativeButtonVisibility != other.negativeButtonVisibility) {
            return false;
        }
        if (this.appIcon != other.appIcon) {
            return false;
        }
        return this.cardIcon == other.cardIcon;
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier chain over the same ten fields in the same order as
        // equals, so equal items always hash equally, and int overflow simply wraps. For example,
        // cardBackground 1 and cardTitle 2 give 1 * 31 + 2 = 33 before cardSubtitle is folded in.
        return ((((((((this.cardBackground * 31 + this.cardTitle) * 31 + this.cardSubtitle) * 31 + this.cardContent) * 31
                + this.longestContent.hashCode()) * 31 + this.positiveButtonResId) * 31 + this.negativeButtonResId) * 31
                + this.negativeButtonVisibility) * 31 + this.appIcon) * 31 + this.cardIcon;
    }

    @Override
    public String toString() {
        // The prefix text is fixed and not taken from the class name.
        return "BdAppUpsellItem(cardBackground=" + this.cardBackground + ", cardTitle=" + this.cardTitle + ", cardSubtitle=" + this.cardSubtitle + ", cardContent=" + this.cardContent + ", longestContent=" + this.longestContent + ", positiveButtonResId=" + this.positiveButtonResId + ", negativeButtonResId=" + this.negativeButtonResId + ", negativeButtonVisibility=" + this.negativeButtonVisibility + ", appIcon=" + this.appIcon + ", cardIcon=" + this.cardIcon + ")";
    }
}
