package com.lantavia.security.material;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chilisecurity.security.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * A text field with a button drawn at its right end: a tap on that button goes to the button
 * listener instead of placing the cursor. The button's type (an integer resource value) chooses
 * whether it is shown: 0 shows none.
 */
public class EditTextWithButton extends TextInputEditText {

    private View.OnClickListener onClickButtonListener;

    public EditTextWithButton(Context context) {
        super(context);
    }

    public EditTextWithButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRightDrawableType(int type) {
        Drawable button = type == 0 ? null : ContextCompat.getDrawable(getContext(), R.drawable.ic_link_arrow);
        setCompoundDrawablesWithIntrinsicBounds(null, null, button, null);
    }

    public void setOnClickButtonListener(View.OnClickListener listener) {
        onClickButtonListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable button = getCompoundDrawables()[2];
        if (button != null && onClickButtonListener != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - button.getBounds().width()) {
            onClickButtonListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
