/*
 * Gives typed access to the views of the web security alert layout, whose root is a ScrollView.
 * The views are a back-to-safety button, a proceed text, two logo images, reason and
 * reason-description texts, a threat title and a URL text. bind has to find all eight ids before
 * an instance is created, and inflate inflates the layout detached and then binds it. Nothing here
 * fills in text or handles clicks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import com.chilisecurity.security.R;

public final class WebSecurityAlertBinding implements ViewBinding {

    private final ScrollView rootView;

    public final Button backToSafety;

    public final ImageView bdLogo;

    public final ImageView iconLogo;

    public final TextView proceedToSite;

    public final TextView reasonDescTv;

    public final TextView reasonTv;

    public final TextView threatTitle;

    public final TextView urlTv;

    private WebSecurityAlertBinding(
            ScrollView rootView,
            Button backToSafety,

            ImageView bdLogo,

            ImageView iconLogo,

            TextView proceedToSite,

            TextView reasonDescTv,

            TextView reasonTv,

            TextView threatTitle,

            TextView urlTv) {
        this.rootView = rootView;
        this.backToSafety = backToSafety;
        this.bdLogo = bdLogo;
        this.iconLogo = iconLogo;
        this.proceedToSite = proceedToSite;
        this.reasonDescTv = reasonDescTv;
        this.reasonTv = reasonTv;
        this.threatTitle = threatTitle;
        this.urlTv = urlTv;
    }

    public static WebSecurityAlertBinding bind(View rootView) {

        int id;
        // The lookup order is also the error order, since id is updated before each
        // findChildViewById. For example, if backToSafety is present but bdLogo is absent, the
        // break leaves id at R.id.bdLogo and the exception names that view.
        missingId:
        {
            id = R.id.backToSafety;
            Button backToSafety = (Button) ViewBindings.findChildViewById(rootView, R.id.backToSafety);
            if (backToSafety == null) {
                break missingId;
            }

            id = R.id.bdLogo;
            ImageView bdLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.bdLogo);
            if (bdLogo == null) {
                break missingId;
            }

            id = R.id.iconLogo;
            ImageView iconLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iconLogo);
            if (iconLogo == null) {
                break missingId;
            }

            id = R.id.proceedToSite;
            TextView proceedToSite = (TextView) ViewBindings.findChildViewById(rootView, R.id.proceedToSite);
            if (proceedToSite == null) {
                break missingId;
            }

            id = R.id.reasonDescTv;
            TextView reasonDescTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.reasonDescTv);
            if (reasonDescTv == null) {
                break missingId;
            }

            id = R.id.reasonTv;
            TextView reasonTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.reasonTv);
            if (reasonTv == null) {
                break missingId;
            }

            id = R.id.threatTitle;
            TextView threatTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.threatTitle);
            if (threatTitle == null) {
                break missingId;
            }

            id = R.id.urlTv;
            TextView urlTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.urlTv);
            if (urlTv == null) {
                break missingId;
            }

            // All eight views were found. Casting the root to ScrollView throws ClassCastException
            // if bind was given a root of another type.
            return new WebSecurityAlertBinding((ScrollView) rootView, backToSafety, bdLogo, iconLogo, proceedToSite, reasonDescTv,
                    reasonTv, threatTitle, urlTv);
        }
        // A missing required view is reported as a NullPointerException carrying the resource
        // name, never as a null return.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static WebSecurityAlertBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebSecurityAlertBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps root as the inflated ScrollView itself, which
        // is added to parent only afterwards. If attachToParent is true and parent is null,
        // addView throws.
        View root = inflater.inflate(R.layout.websecurity_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

}
