package com.lantavia.security.material;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The field the app PIN is typed in: digits only, shown as dots.
 */
public class InputPasswordControl extends TextInputEditText {

    public InputPasswordControl(Context context) {
        this(context, null);
    }

    public InputPasswordControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
