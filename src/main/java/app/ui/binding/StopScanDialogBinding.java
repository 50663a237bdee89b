/*
 * Holds typed references to the views of the stop-scan dialog layout: its RelativeLayout root,
 * cancel and OK buttons, a header image, a header container and its text, a status text and a
 * background layout. inflate builds the layout and hands it to bind, which finds every child by
 * id. If a child is missing, bind fails with an exception naming the first id not present. The
 * returned object only stores views and sets no listeners or text.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import com.chilisecurity.security.R;

public final class StopScanDialogBinding implements ViewBinding {

    private final RelativeLayout rootView;

    public final Button btnStopScanCancel;

    public final Button btnStopScanOk;

    public final ImageView imageDialogHeader;

    public final RelativeLayout malwareNotificationBackground;

    public final TextView notifStatus;

    public final LinearLayout popupHeader;

    public final TextView popupHeaderText;

    private StopScanDialogBinding(
            RelativeLayout rootView,
            Button btnStopScanCancel,

            Button btnStopScanOk,

            ImageView imageDialogHeader,

            RelativeLayout malwareNotificationBackground,

            TextView notifStatus,

            LinearLayout popupHeader,

            TextView popupHeaderText) {
        this.rootView = rootView;
        this.btnStopScanCancel = btnStopScanCancel;
        this.btnStopScanOk = btnStopScanOk;
        this.imageDialogHeader = imageDialogHeader;
        this.malwareNotificationBackground = malwareNotificationBackground;
        this.notifStatus = notifStatus;
        this.popupHeader = popupHeader;
        this.popupHeaderText = popupHeaderText;
    }

    public static StopScanDialogBinding bind(View rootView) {

        int id;
        // Labeled block: the first lookup that returns null breaks out with id still holding that
        // view's id, which the code after the block turns into the error message. Because the
        // lookups run in a fixed order, only the earliest missing view is reported.
        missingId:
        {
            id = R.id.btnStopScanCancel;
            Button btnStopScanCancel = (Button) ViewBindings.findChildViewById(rootView, R.id.btnStopScanCancel);
            if (btnStopScanCancel == null) {
                break missingId;
            }

            id = R.id.btnStopScanOk;
            Button btnStopScanOk = (Button) ViewBindings.findChildViewById(rootView, R.id.btnStopScanOk);
            if (btnStopScanOk == null) {
                break missingId;
            }

            id = R.id.image_dialog_header;
            ImageView imageDialogHeader = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_dialog_header);
            if (imageDialogHeader == null) {
                break missingId;
            }

            id = R.id.malware_notification_background;
            RelativeLayout malwareNotificationBackground = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.malware_notification_background);
            if (malwareNotificationBackground == null) {
                break missingId;
            }

            id = R.id.notif_status;
            TextView notifStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.notif_status);
            if (notifStatus == null) {
                break missingId;
            }

            id = R.id.popup_header;
            LinearLayout popupHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.popup_header);
            if (popupHeader == null) {
                break missingId;
            }

            id = R.id.popup_header_text;
            TextView popupHeaderText = (TextView) ViewBindings.findChildViewById(rootView, R.id.popup_header_text);
            if (popupHeaderText == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded. The root itself has to be a
            // RelativeLayout, or this cast throws ClassCastException.
            return new StopScanDialogBinding((RelativeLayout) rootView, btnStopScanCancel, btnStopScanOk, imageDialogHeader,
                    malwareNotificationBackground, notifStatus, popupHeader, popupHeaderText);
        }
        // Reached only through a break. getResourceName gives the full resource name of the
        // missing id for the NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static StopScanDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout is inflated detached and is not added to any view.
        return inflate(inflater, null, false);
    }

    public static StopScanDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach set to false and added by hand afterwards, because
        // inflating with attach true would return the parent rather than the layout root, and bind
        // would search the wrong view. parent must be non-null when attachToParent is true, or
        // addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_stop_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

}
