/*
 * Looks up the children of a promo layout by resource ID and keeps them as final fields. The
 * layout's ConstraintLayout root serves as both getRoot() and centralPromoSection. bind() is the
 * only way to build an instance. It checks the four children in a fixed order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chilisecurity.security.R;

public final class CentralPromoBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final ImageView centralPromoClickable;

    public final ImageView centralPromoPhone;

    public final ConstraintLayout centralPromoSection;

    public final TextView centralPromoSubtitle;

    public final TextView centralPromoTitle;

    private CentralPromoBinding(
            final ConstraintLayout rootView,
            final ImageView centralPromoClickable,
            final ImageView centralPromoPhone,
            final ConstraintLayout centralPromoSection,
            final TextView centralPromoSubtitle,
            final TextView centralPromoTitle
    ) {
        this.rootView = rootView;
        this.centralPromoClickable = centralPromoClickable;
        this.centralPromoPhone = centralPromoPhone;
        this.centralPromoSection = centralPromoSection;
        this.centralPromoSubtitle = centralPromoSubtitle;
        this.centralPromoTitle = centralPromoTitle;
    }

    /**
     * Before each lookup, viewId is set to the ID being searched, so a failed nested check leaves
     * that ID for the exception below. For example, a missing subtitle leaves viewId at
     * R.id.central_promo_subtitle. A later lookup runs only after every earlier one succeeded.
     */
    public static CentralPromoBinding bind(final View rootView) {
        int viewId = R.id.central_promo_clickable;
        final ImageView centralPromoClickable = (ImageView) ViewBindings.findChildViewById(rootView, R.id.central_promo_clickable);
        if (centralPromoClickable != null) {
            viewId = R.id.central_promo_phone;
            final ImageView centralPromoPhone = (ImageView) ViewBindings.findChildViewById(rootView, R.id.central_promo_phone);
            if (centralPromoPhone != null) {
                // The root itself is the section, so it must be a ConstraintLayout or this cast
                // throws ClassCastException. The same object fills both rootView and
                // centralPromoSection in the constructor call.
                final ConstraintLayout centralPromoSection = (ConstraintLayout) rootView;
                viewId = R.id.central_promo_subtitle;
                final TextView centralPromoSubtitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.central_promo_subtitle);
                if (centralPromoSubtitle != null) {
                    viewId = R.id.central_promo_title;
                    final TextView centralPromoTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.central_promo_title);
                    if (centralPromoTitle != null) {
                        return new CentralPromoBinding(
                                centralPromoSection,
                                centralPromoClickable,
                                centralPromoPhone,
                                centralPromoSection,
                                centralPromoSubtitle,
                                centralPromoTitle
                        );
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the saved viewId into a
        // readable resource name for the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(
                        rootView.getResources().getResourceName(viewId)
                )
        );
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

}
