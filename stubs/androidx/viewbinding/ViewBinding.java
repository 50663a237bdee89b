// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, not served by the registry).
package androidx.viewbinding;

import android.view.View;

/** A generated binding: the root of the layout it binds. */
public interface ViewBinding {
    View getRoot();
}
