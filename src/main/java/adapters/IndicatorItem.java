/*
 * Holds a numeric value with its title, text color, size and alpha, where value, text color and
 * alpha can be changed after construction. Its text form is just the value.
 */
package adapters;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class IndicatorItem {

    public static final Companion companion = new Companion(null);

    private float value;
    private String title;
    private int textColor;
    private int width;
    private int alpha;
    private int height;

    public IndicatorItem(float value, String title, int textColor, int width, int height, int alpha) {
        this.value = value;
        this.title = title;
        this.textColor = textColor;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
    }

    public /* synthetic */ IndicatorItem(float value, String title, int textColor, int width, int height, int alpha,
                                        int defaultsMask,
                                        DefaultConstructorMarker marker) {
        // Each mask bit replaces one argument with a default: 1 sets value to 0.0f, 8 sets width
        // to -1, 16 sets height to -1 and 32 sets alpha to 255. Title and text color always pass
        // through. For example, a mask of 40 (8 plus 32) keeps value and height but gives width -1
        // and alpha 255.
        this((defaultsMask & 1) != 0 ? 0.0f : value, title, textColor, (defaultsMask & 8) != 0 ? -1 : width,
                (defaultsMask & 16) != 0 ? -1 : height, (defaultsMask & 32) != 0 ? 255 : alpha);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public final float getValue() {
        return this.value;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(this.value);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
