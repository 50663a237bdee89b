package com.lantavia.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * PeekingLinearLayoutManager extends LinearLayoutManager and sizes its items to a fraction
 * of the available space, so that the next item peeks in.
 */
public final class PeekingLinearLayoutManager extends LinearLayoutManager {
	/**
	 * Fraction of the available parent size given to each item along the orientation.
	 */
	private float peekFraction = 0.9f;

	/**
	 * Preferred constructor whenever constucting the layout programatically is required.
	 *
	 * @param context
	 * @param orientation   {@link RecyclerView#HORIZONTAL} or {@link RecyclerView#VERTICAL}.
	 * @param reverseLayout
	 * @param peekFraction
	 */
	public PeekingLinearLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout, float peekFraction) {
		super(context, orientation, reverseLayout);
		this.peekFraction = peekFraction;
	}

	/**
	 * This constructor is mainly used when {@link RecyclerView} is initialized from the XML.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 * @param defStyleRes
	 */
	public PeekingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// XML-inflated managers always start at 0.9; use setPeekFraction to change it.
		peekFraction = 0.9f;
	}

	/**
	 * Calculation the remaining width of the {@link RecyclerView}.
	 *
	 * @return How much space is left for horizontal scrolling.
	 */
	private int getAvailableWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Calculate the remaining height of the {@link RecyclerView}.
	 *
	 * @return How much space is left for vertical scrolling.
	 */
	private int getAvailableHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Applies the peek size to the default layout params.
	 */
	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return applyPeekSize(super.generateDefaultLayoutParams());
	}

	/**
	 * Check {@link LinearLayoutManager#generateDefaultLayoutParams()}
	 */
	@Override
	public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
		return applyPeekSize(super.generateLayoutParams(c, attrs));
	}

	/**
	 * Check {@link LinearLayoutManager#generateDefaultLayoutParams()}
	 *
	 * @param lp
	 */
	@Override
	public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return applyPeekSize(super.generateLayoutParams(lp));
	}

	/**
	 * Sets the item height (vertical) or width (horizontal) to the peek fraction
	 * of the available space.
	 *
	 * @param layoutParams
	 */
	private RecyclerView.LayoutParams applyPeekSize(RecyclerView.LayoutParams layoutParams) {
		// Only the scrolling axis is resized. For any other value the params are returned
		// unchanged.
		switch (getOrientation()) {
			case RecyclerView.VERTICAL:
				// For example, 1000 px available with a fraction of 0.9 gives 900 px items,
				// leaving 100 px of the next item visible.
				int peekHeight = (int) (getAvailableHeight() * peekFraction);

				layoutParams.height = peekHeight;

				break;

			case RecyclerView.HORIZONTAL:
				int peekWidth = (int) (getAvailableWidth() * peekFraction);

				layoutParams.width = peekWidth;

				break;
		}

		return layoutParams;
	}

	/**
	 * Only applyPeekSize reads this, so it affects layout params generated after the call.
	 */
	public final void setPeekFraction(float peekFraction) {
		this.peekFraction = peekFraction;
	}
}
