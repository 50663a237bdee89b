/*
 * Builds a Dialog whose only content is a wrap-content ProgressBar, with title, cancelability and
 * cancel listener taken from the factory arguments. The constructor is private, so instances come
 * only from createDialogWithListener or from createDialog, which passes a null cancel listener.
 */
package animation2;

import app.detection.ScanStringIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {

    public static ProgressDialog createDialogWithListener(Context context, CharSequence title,
                                                          CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar progressBar = new ProgressBar(context);
        // With true the bar shows a continuous animation rather than a fill level.
        progressBar.setIndeterminate(indeterminate);
        dialog.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return dialog;
    }

    private ProgressDialog(Context context) {
        // Dialog's two-argument constructor takes a theme resource id, here the value held in
        // ScanStringIds.resId.
        super(context, ScanStringIds.resId);
    }


    public static ProgressDialog createDialog(Context context, CharSequence title,
                                              CharSequence message, boolean indeterminate, boolean cancelable) {
        return createDialogWithListener(context, title, message, indeterminate, cancelable, null);
    }

}
