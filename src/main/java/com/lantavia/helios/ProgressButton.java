/*
 * Shows a centered circular spinner in place of the button's label while the button is checkable.
 * Each draw compares checkable, enabled, running and loading flags to decide whether to start or
 * stop loading. Starting saves and clears the label, disables the button and starts the spinner.
 * Stopping reverses each step. The spinner's invalidations reach the view through a callback, so
 * its animation keeps redrawing the button, and setCheckable invalidates so the next draw picks up
 * the change.
 */
package com.lantavia.helios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.android.material.button.MaterialButton;

import java.util.LinkedHashMap;
import java.util.Map;

import app.dialogs2.DimenIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Material button that shows a circular spinner in place of its label while it is checkable. Loading
 * starts and stops from onDraw, not from a setter.
 */
public final class ProgressButton extends MaterialButton {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Colored once in the constructor from the enabled background tint, else the stroke color,
     * else the text color.
     */
    private final CircularProgressDrawable spinner;
    private final Drawable.Callback drawableCallback;
    /**
     * Holds the label while loading and is empty otherwise, so stopLoading restores exactly what
     * startLoading removed.
     */
    private String pendingText;
    private boolean loading;

    private final void startLoading() {
        setEnabled(false);
        loading = true;
        // Buttons taller than this dimension get CircularProgressDrawable.LARGE (0); others get
        // DEFAULT (1), which sets the radius and stroke width read below.
        if (getHeight() > getResources().getDimension(DimenIds.dimenId)) {
            spinner.setStyle(0);
        } else {
            spinner.setStyle(1);
        }
        // The cast truncates the sum before doubling, e.g. radius 7.5 plus stroke 2.8 is 10.3,
        // truncated to 10, giving a 20 px square.
        int size = (int) (spinner.getCenterRadius() + spinner.getStrokeWidth()) * 2;

        spinner.setBounds(0, 0, size, size);

        // Remember the label so it can be restored when loading stops
        String text = getText().toString();
        pendingText = text;

        setText((CharSequence) "");
        spinner.start();
        // With the callback set, each animation frame calls invalidate, so onDraw runs again and
        // draws the next frame.
        spinner.setCallback(drawableCallback);
    }

    private final void stopLoading() {
        setEnabled(true);
        loading = false;
        spinner.stop();
        setText((CharSequence) pendingText);
        // Cleared so a later startLoading captures the label current at that time.
        pendingText = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is checked before each use, so a null canvas still lets the loading state
        // change without any drawing.
        if (canvas != null) {
            canvas.save();
        }

        int size = (int) (spinner.getCenterRadius() + spinner.getStrokeWidth()) * 2;

        // Center the spinner inside the button
        float offsetX = (getWidth() - size) / 2.0F;
        if (canvas != null) {
            canvas.translate(offsetX, (getHeight() - size) / 2.0F);
        }

        // startLoading disables the button, so later frames never restart it. Stopping happens
        // only while loading, when the view is disabled and it is no longer checkable.
        if (isCheckable() && !spinner.isRunning() && isEnabled()) {
            startLoading();
        } else {
            if (!isEnabled() && !isCheckable() && loading) {
                stopLoading();
            }
        }

        // Drawn after the translate, so the spinner sits at the center; once the button is no
        // longer checkable it is no longer drawn.
        if (isCheckable()) {
            if (canvas != null) {
                spinner.draw(canvas);
            }
        }

        // Undoes the translate so the canvas is handed back as super.onDraw left it.
        if (canvas != null) {
            canvas.restore();
        }
    }

    @Override
    public void setCheckable(boolean checkable) {
        super.setCheckable(checkable);
        // Forces onDraw, which is where loading actually starts or stops.
        invalidate();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CircularProgressDrawable spinnerVar = new CircularProgressDrawable(context);

        // Looks up the enabled-state text color; -1 (opaque white) is used when no entry matches.
        int textColor = getTextColors().getColorForState(new int[]{android.R.attr.state_enabled}, -1);

        ColorStateList backgroundTintList = getBackgroundTintList();
        int tintColor;
        if (backgroundTintList == null) {
            tintColor = textColor;
        } else {
            tintColor = backgroundTintList.getColorForState(new int[]{android.R.attr.state_enabled}, textColor);
        }

        // Transparent background: fall back to the stroke color, then the text color
        if (tintColor == 0) {
            int[] colors = new int[1];
            ColorStateList strokeColors = getStrokeColor();
            if (strokeColors != null) {
                textColor = strokeColors.getColorForState(new int[] { android.R.attr.state_enabled }, textColor);
            }
            colors[0] = textColor;
            spinnerVar.setColorSchemeColors(colors);
        } else {
            spinnerVar.setColorSchemeColors(tintColor);
        }
        spinner = spinnerVar;

        // Only invalidateDrawable does anything; scheduling requests are ignored.
        drawableCallback = new Drawable.Callback() {

            @Override
            public void invalidateDrawable(Drawable who) {
                invalidate();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        pendingText = "";
    }

    // Applies the default arguments selected by the mask
    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 drops attrs and bit 4 forces defStyleAttr to 0; the two-argument constructor
        // passes 4, so it uses defStyleAttr 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
