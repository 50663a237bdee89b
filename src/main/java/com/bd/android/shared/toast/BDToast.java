package com.bd.android.shared.toast;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * The shared SDK's toast: a plain text toast, or one showing the view the caller sets.
 */
public class BDToast extends Toast {
    public BDToast(Context context) {
        super(context);
    }

    public static BDToast makeText(Context context, CharSequence text, int duration) {
        BDToast toast = new BDToast(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            toast.setView(Toast.makeText(context, text, duration).getView());
        }
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
