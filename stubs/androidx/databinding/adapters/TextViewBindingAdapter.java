// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (databinding-adapters, not
// served by the registry).
package androidx.databinding.adapters;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/** The binding adapter for android:text. */
public class TextViewBindingAdapter {
    /** Sets the text unless it is already shown, so the cursor and an open edit are kept. */
    public static void setText(TextView view, CharSequence text) {
        final CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            if (text.equals(oldText)) {
                return;
            }
        } else if (!haveContentsChanged(text, oldText)) {
            return;
        }
        view.setText(text);
    }

    /** Caps the text's length (android:maxLength), in place of any length cap set before. */
    public static void setMaxLength(TextView view, int value) {
        InputFilter[] filters = view.getFilters();
        if (filters == null) {
            filters = new InputFilter[] {new InputFilter.LengthFilter(value)};
        } else {
            boolean foundMaxLength = false;
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] instanceof InputFilter.LengthFilter) {
                    foundMaxLength = true;
                    filters[i] = new InputFilter.LengthFilter(value);
                }
            }
            if (!foundMaxLength) {
                InputFilter[] withMax = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, withMax, 0, filters.length);
                withMax[filters.length] = new InputFilter.LengthFilter(value);
                filters = withMax;
            }
        }
        view.setFilters(filters);
    }

    private static boolean haveContentsChanged(CharSequence str1, CharSequence str2) {
        if ((str1 == null) != (str2 == null)) {
            return true;
        } else if (str1 == null) {
            return false;
        }
        final int length = str1.length();
        if (length != str2.length()) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (str1.charAt(i) != str2.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
