package com.lantavia.security.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import app.attrs.StyleableAttrs;

/**
 * Moves the title along a quarter-ellipse as the app bar collapses, and animates its text size at
 * either end.
 */
public class TitleBehavior extends CoordinatorLayout.Behavior<TextView> {
	// anchor view is used to start animation from
	private int anchorId;
	private int bottomAnchorId;
	private float minHeight;

	private Context context;

	private int targetY;
	private int targetX;
	// in ow many steps the animation is done
	private int steps;
	// the total range of action from the ct view
	private float scrollRange;
	private List<Point> points;

	public TitleBehavior(Context context, AttributeSet attrs) {
		this.context = context;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.AvatarView);

			anchorId = a.getResourceId(6, 0);
			bottomAnchorId = a.getResourceId(0, 0);
			minHeight = a.getDimension(1, 0);

			a.recycle();
		}

		points = new ArrayList<>();
	}

	// this method computes a point of the route
	// our text should follow to travel from one place to another
	private Point getPoint(int step, TextView tvDollar, View dependency, View anchor) {
		float anchorSize = anchor.getHeight();

		// this measure is in order to draw circle line, which represent route of text
		float circleFactor = ((anchorSize - minHeight) / 2) * 2 + minHeight;

		float a = targetY - (anchor.getHeight() / 2 - tvDollar.getHeight() / 2);
		float b = targetX - circleFactor;

		float centerX = circleFactor;
		float centerY = targetY;

		// we use cos finction
		double angle = (Math.PI / (2 * steps)) * step;

		// point on cartesian coor. system
		int x = (int) (centerX + b * Math.sin(angle));
		int y = (int) (centerY + a * -Math.cos(angle));
		Point point = new Point(x, y);

		return point;
	}

	// we have to know the target for our text
	private void computeTarget(CoordinatorLayout parent, View child) {
		// The target is computed once, unless one coordinate is 0, in which case it is recomputed
		// on every callback.
		if (targetY == 0 || targetX == 0) {
			View bottomAnchor = parent.findViewById(bottomAnchorId);
			targetX = bottomAnchor.getLeft() + (bottomAnchor.getWidth() / 2 - child.getWidth() / 2);
			targetY = bottomAnchor.getTop() + (bottomAnchor.getHeight() / 2 - child.getHeight() / 2);
		}
	}

	// in order to connect two different view we have to override this method
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, TextView child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	// our settings.
	// We have the target. In order to reach it we need maths :D
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, TextView child, View dependency) {

		View anchor = parent.findViewById(anchorId);

		computeTarget(parent, child);

		anchor.getHeight();

		// maxSteps is an instance initializer, so it is already 1000 here. For example, targetY
		// 300 and a height of 600 give steps 500 and scrollRange 300.
		if (steps == 0) {
			float percent = (float) targetY /
							dependency.getHeight();
			steps = (int) (maxSteps * percent);
			scrollRange = dependency.getHeight() * percent;
		}

		float percent = 0f;

		float mappedY = scrollRange + dependency.getY();

		if (mappedY > 0) {
			percent = mappedY / scrollRange;
		}

		Point point = getPoint((int) (steps * percent), child, dependency, anchor);

		// Translation is measured from the laid-out position, so layout stays the reference point.
		float dx = point.x - child.getLeft();
		float dy = point.y - child.getTop();

		child.setTranslationX(dx);
		child.setTranslationY(dy);

		// Size animations start only at the exact ends of the range.
		if (0f == percent) {
			shrinkTitle(child);
		} else if (1f == percent) {
			expandTitle(child);
		}

		return true;
	}

	private final int maxSteps = 1000;

	private void shrinkTitle(TextView child) {
		// The tag records the size state. Shrinking runs when the tag is absent or "max", so
		// repeated callbacks at percent 0 do not restart it.
		Object tag = child.getTag();

		if (tag == null) {
			child.setTag("min");
		}

		if (tag != null && !tag.equals("max")) {
			return;
		}

		child.setTag("min");

		final float prevSize = child.getTextSize();
		// shrink down to min
		final float sizeIncrease = prevSize - spToPx(child.getContext(), 20f);

		// Runs 0 to 100 over 300 ms; the size moves linearly, reaching halfway at 50.
		ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, 100);
		widthAnimator.setDuration(300);
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float amount = (Float) animation.getAnimatedValue();
				float newSize = prevSize - ((amount / 100) * sizeIncrease);

				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			}
		});
		widthAnimator.start();
	}

	private void expandTitle(TextView child) {
		// Expanding runs when the tag is absent or "min".
		Object tag = child.getTag();

		if (tag == null) {
			child.setTag("max");
		}

		if (tag != null && !tag.equals("min")) {
			return;
		}

		child.setTag("max");

		final float prevSize = child.getTextSize();

		// expand back to max
		final float sizeIncrease = spToPx(child.getContext(), 24) - prevSize;

		ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, 100);
		widthAnimator.setDuration(300);
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float amount = (Float) animation.getAnimatedValue();
				float newSize = prevSize + ((amount / 100) * sizeIncrease);

				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			}
		});
		widthAnimator.start();
	}

	public static int spToPx(Context context, float sp) {
		// The result is truncated to whole pixels. For example, 20sp at a scale of 1.5 gives 30.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
