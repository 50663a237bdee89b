/*
 * Provides view binding for a header layout whose root is itself a TextView. bind casts the root
 * and exposes it both as the root and as stdTitle. inflate always inflates detached, adds the view
 * to the parent only when asked, and returns bind's result.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;

public final class ItemStdHeaderBinding implements
        ViewBinding {

    @NonNull
    public final TextView stdTitle;
    @NonNull
    private final TextView rootView;

    private ItemStdHeaderBinding(@NonNull TextView rootView, @NonNull TextView stdTitle) {
        this.rootView = rootView;
        this.stdTitle = stdTitle;
    }

    @NonNull
    public static ItemStdHeaderBinding bind(@NonNull View rootView) {
        // Checked explicitly because @NonNull is not enforced at runtime.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the given view is not a TextView.
        TextView stdTitle = (TextView) rootView;

        return new ItemStdHeaderBinding((TextView) rootView, stdTitle);
    }

    @NonNull
    public static ItemStdHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps the header itself as the return value; true would make
        // inflate return the parent. parent may be null only when attachToParent is false,
        // otherwise addView fails.
        View root = inflater.inflate(R.layout.item_std_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
