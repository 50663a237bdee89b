// Stand-in for androidx.databinding.adapters.ImageViewBindingAdapter (databinding-adapters, not
// served by the registry).
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The binding adapter for android:src given as a drawable. */
public class ImageViewBindingAdapter {
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
