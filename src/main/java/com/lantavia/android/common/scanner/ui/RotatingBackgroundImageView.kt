/*
 * Draws a background drawable that spins continuously behind the Lottie animation content. The
 * drawable is kept in its own field instead of being handed to the superclass. onMeasure sizes it
 * to the view, and onDraw paints it rotated before the superclass draws the animation on top. A
 * looping ValueAnimator supplies the angle. It runs only while the view is attached and its window
 * has focus, and it stops on focus loss or detach.
 */
package com.lantavia.android.common.scanner.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import java.util.concurrent.TimeUnit

class RotatingBackgroundImageView : LottieAnimationView {
    /**
     * Initialised after the superclass constructor returns, from whatever getBackground reports at
     * that moment.
     */
    private var backgroundDrawable: Drawable? = background
    private var rotationAngle = 0f
    /**
     * Supplies one full turn per cycle; each frame's value becomes rotationAngle.
     */
    private var rotationAnimator = ValueAnimator.ofFloat(0f, 360f)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        // Goes through the override below, so the value lands in backgroundDrawable and the
        // superclass itself keeps no background.
        setBackground(null)
        rotationAnimator.interpolator = LinearInterpolator()
        // Eight seconds per turn with a linear interpolator gives a steady 45 degrees per second.
        rotationAnimator.duration = TimeUnit.SECONDS.toMillis(8L)
        rotationAnimator.repeatCount = ValueAnimator.INFINITE
    }

    private fun startRotation() {
        // Clearing first means repeated calls never stack listeners; at most one is ever attached.
        rotationAnimator.removeAllUpdateListeners()
        // Without a drawable no listener is added, so nothing triggers redraws.
        if (backgroundDrawable == null) {
            return
        }

        rotationAnimator.addUpdateListener { animation ->
            rotationAngle = animation.animatedValue as Float
            invalidate()
        }
        rotationAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        // the background is drawn here, rotated around the view's center
        if (backgroundDrawable != null && canvas != null) {
            // The returned count lets restoreToCount undo the rotation, so the unrotated Lottie
            // frame drawn by super is not tilted.
            val checkpoint = canvas.save()
            // Pivots on the centre using float division, e.g. a 201x100 view turns around (100.5,
            // 50).
            canvas.rotate(
                rotationAngle,
                measuredWidth / 2.toFloat(),
                measuredHeight / 2.toFloat()
            )

            backgroundDrawable?.draw(canvas)

            canvas.restoreToCount(checkpoint)
        }

        // Called last so the animation sits on top of the rotating background.
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Stretches the drawable over the whole measured area; without bounds it would draw
        // nothing.
        backgroundDrawable?.setBounds(0, 0, measuredWidth, measuredHeight)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        if (hasWindowFocus) {
            startRotation()
        } else {
            // The last angle stays in rotationAngle, and a later start begins again from 0.
            rotationAnimator.removeAllUpdateListeners()
            rotationAnimator.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Handles attaching to a window that already has focus, where no focus change arrives to
        // start the rotation.
        if (hasWindowFocus()) {
            startRotation()
        }
    }

    override fun onDetachedFromWindow() {
        rotationAnimator.removeAllUpdateListeners()
        rotationAnimator.cancel()

        super.onDetachedFromWindow()
    }

    override fun setBackground(background: Drawable?) {
        backgroundDrawable = background

        // rotationAnimator is not yet assigned while the superclass constructor is running.
        if (rotationAnimator != null) {
            startRotation()
        }
    }

    override fun setBackgroundResource(resId: Int) {
        // Assigns through setBackground, so resource drawables follow the same rotating path.
        background = ContextCompat.getDrawable(context, resId)
    }
}
