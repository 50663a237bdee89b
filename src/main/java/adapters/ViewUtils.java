package adapters;

import android.content.Context;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lantavia.security.ui.BDSwitchCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewUtils {
    /**
     * Sets up Android's InputFilter mechanism. If inputFilters already exists, this function
     * appends to its input list
     */
    public static void appendInputFilters(EditText et, InputFilter[] inputFilters) {
        // A null or empty array leaves the existing filters unchanged.
        if ((null == inputFilters) || (0 >= inputFilters.length)) {
            return;
        }

        List<InputFilter> tempFilters = new ArrayList<>();
        if (null != et.getFilters()) {
            tempFilters.addAll(Arrays.asList(et.getFilters()));
        }
        // Existing filters stay first and new ones follow; duplicates are kept. Filters run in
        // array order, each seeing what the earlier ones let through.
        tempFilters.addAll(Arrays.asList(inputFilters));
        et.setFilters(tempFilters.toArray(new InputFilter[0]));
    }

    /**
     * This filter will accept LETTER_OR_DIGIT characters
     */
    public static class AlphanumericFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Only source[start, end) is examined; spans on the source are not carried into a
            // filtered result.
            StringBuilder builder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                // Example: typing "a-b" yields "ab".
                if (Character.isLetterOrDigit(currentChar)) {
                    builder.append(currentChar);
                }
            }

            // If all characters are valid, return null, otherwise return the filtered
            // string
            if (builder.length() == end - start) {
                return null;
            } else {
                return builder.toString();
            }

        }

    }

    /**
     * Returns true if animations are enabled in the system settings
     */
    public static boolean isAnimatorEnabled(Context context) {
        float value;
        try {
            // A missing setting counts as animations off, as does a scale of 0.
            value = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return value != 0;
    }

    /**
     * Recursively enables/disables all of the views within a layout
     * for ViewGroups it also enables/disables their children
     *
     * @param view    Parent layout that needs to be disabled/enabled
     */
    public static void setEnabledRecursive(ViewGroup view, boolean enabled) {
        // Only non-group views are toggled; the root and nested ViewGroups keep their own enabled
        // state.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                setEnabledRecursive((ViewGroup) child, enabled);
            } else if (child instanceof BDSwitchCompat) {
                // Switches also get their clickable state toggled, not only the enabled state
                child.setClickable(enabled);
                child.setEnabled(enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }
}
