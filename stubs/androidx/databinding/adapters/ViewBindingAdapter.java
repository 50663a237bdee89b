// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (databinding-adapters, not served
// by the registry).
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/** The binding adapter for android:background. */
public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
