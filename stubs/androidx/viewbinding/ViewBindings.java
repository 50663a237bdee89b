// Stand-in for androidx.viewbinding.ViewBindings (the view-binding runtime, not served by the registry).
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookups used by the generated bind() methods. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Finds the view with {@code id} among the descendants of {@code rootView}, not the root itself;
     * null when there is none or the root is no ViewGroup.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
