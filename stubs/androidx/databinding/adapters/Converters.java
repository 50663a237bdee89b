// Stand-in for androidx.databinding.adapters.Converters (databinding-adapters, not served by the
// registry).
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

/** Conversions the binding expressions apply. */
public class Converters {
    /** A colour given where a drawable is expected. */
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
