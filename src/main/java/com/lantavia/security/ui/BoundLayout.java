/*
 * A FrameLayout that takes its size from its layout params or its children. It then caps each side
 * at a maximum, grows it to an aspect size, and can rescale both sides to a fixed ratio. Bounds
 * are read from attributes once at construction, with -1 meaning unset. onMeasure combines them
 * and hands the final sizes to FrameLayout with the parent's measure modes.
 */
package com.lantavia.security.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.chilisecurity.security.R;

public class BoundLayout extends FrameLayout {
	// indicates if we want to keep the aspect ratio given
	private boolean keepAspectRatio;
	// ratio width
	private int aspectWidth;
	// ratio height
	private int aspectHeight;
	// maximum width that the layout is allow to reach
	private int maxWidth;
	// maximum height that the layout is allow to reach
	private int maxHeight;

	public BoundLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet as) {
		TypedArray a = getContext().obtainStyledAttributes(as, R.styleable.BoundLayout);

		try {
			keepAspectRatio = a.getBoolean(0, false);
			maxWidth = a.getDimensionPixelSize(2, -1);
			maxHeight = a.getDimensionPixelSize(1, -1);

			aspectWidth = a.getDimensionPixelSize(4, -1);
			aspectHeight = a.getDimensionPixelSize(3, -1);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		// A wrap-content side starts at 0 and becomes the largest child size plus that child's
		// margins. Other sides take the size from the parent's spec.
		boolean wWrap = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
		boolean hWrap = getLayoutParams().height == LayoutParams.WRAP_CONTENT;

		if (!wWrap) {
			w = MeasureSpec.getSize(widthMeasureSpec);
		}

		if (!hWrap) {
			h = MeasureSpec.getSize(heightMeasureSpec);
		}

		if (wWrap || hWrap) {
			// Measure the size of the container given the parent size constraints
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

				// Add margins to measurements if in wrap content
				final int cw = lp.leftMargin + lp.rightMargin;
				final int ch = lp.topMargin + lp.bottomMargin;

				if (wWrap) {
					w = Math.max(w, child.getMeasuredWidth() + cw);
				}

				if (hWrap) {
					h = Math.max(h, child.getMeasuredHeight() + ch);
				}
			}
		}

		// Sizes are capped to the maximums and grown to the aspect sizes
		int newWidth;
		int newHeight;

		// Example: maxWidth 300 with w 500 gives 300. With no max, aspectWidth 200 with w 150
		// gives 200. Otherwise w is kept.
		if (maxWidth != -1 && maxWidth < w) {
			newWidth = maxWidth;
		} else if (aspectWidth != -1 && aspectWidth > w) {
			newWidth = aspectWidth;
		} else {
			newWidth = w;
		}

		if (maxHeight != -1 && maxHeight < h) {
			newHeight = maxHeight;
		} else if (aspectHeight != -1 && aspectHeight > h) {
			newHeight = aspectHeight;
		} else {
			newHeight = h;
		}

		if (keepAspectRatio) {
			float ratioAspect = 1.0f;
			float ratioMax = 1.0f;
			int fixedWidth = aspectWidth;
			int fixedHeight = aspectHeight;

			// When both aspect sizes are set, each ratio is the available size over the aspect
			// size. Example: aspect 200x100, w 400, h 150 gives ratios 2 and 1.5, so the result is
			// 300x150.
			if ((aspectWidth != -1) && (aspectHeight != -1) && aspectHeight > 0) {
				if (maxWidth != -1 && w > maxWidth) {
					ratioAspect = computeRatio(aspectWidth, maxWidth);
				} else {
					ratioAspect = computeRatio(aspectWidth, w);
				}

				if (maxHeight != -1 && h > maxHeight) {
					ratioMax = computeRatio(aspectHeight, maxHeight);
				} else {
					ratioMax = computeRatio(aspectHeight, h);
				}
			} else if ((maxWidth != -1) && (maxHeight != -1) && maxHeight > 0) {
				ratioAspect = computeRatio(maxWidth, w);
				ratioMax = computeRatio(maxHeight, h);
				fixedWidth = maxWidth;
				fixedHeight = maxHeight;
			}

			// The smaller ratio is taken so that the scaled size fits the available space on both
			// sides.
			final float ratio = Math.min(ratioMax, ratioAspect);
			newWidth = (int) (fixedWidth * ratio);
			newHeight = (int) (fixedHeight * ratio);
		}

		// Only the sizes are replaced. The parent's original modes are kept, so FrameLayout
		// measures its children against the computed bounds.
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.getMode(heightMeasureSpec)));
	}

	/**
	 * Returns maxVal divided by fixed. For example, computeRatio(200, 400) is 2.0.
	 */
	private float computeRatio(int fixed, int maxVal) {
		return (float) maxVal / fixed;
	}
}
