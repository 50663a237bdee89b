package com.lantavia.security.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chilisecurity.security.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attrs.StyleableAttrs;

// class who receives event and redraw our avatar
public class AvatarBehavior extends CoordinatorLayout.Behavior<View> {

	private float minAvatarSize;
	private float maxAvatarSize;
	private int anchorId;
	private int bottomAnchorId;

	private int steps;
	private float scrollRange;

	/**
	 * Route points are cached per orientation. Each list holds steps + 1 points, so valid indexes
	 * are 0..steps.
	 */
	private Map<Integer, List<Point>> pointsByOrientation;

	public AvatarBehavior(Context context, AttributeSet attrs) {

		if (attrs != null) {

			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.AvatarView);

			// Indices 1, 6 and 0 of StyleableAttrs.AvatarView. Without attrs these fields stay 0
			// and both findViewById lookups use id 0.
			minAvatarSize = a.getDimension(1, 0);

			anchorId = a.getResourceId(6, 0);

			bottomAnchorId = a.getResourceId(0, 0);

			a.recycle();
		}

		maxAvatarSize = context.getResources().getDimension(R.dimen.max_avatar_size);

		pointsByOrientation = new HashMap<>();
		pointsByOrientation.put(Configuration.ORIENTATION_PORTRAIT, new ArrayList<>());
		pointsByOrientation.put(Configuration.ORIENTATION_LANDSCAPE, new ArrayList<>());
	}

	// this method retrieve a point from a list of precalculated points
	// those points represents the route our avatar should follow to travel from one place to another
	private Point getPoint(int step, View dependency, View anchor, CoordinatorLayout parent) {
		int orientation = dependency.getContext().getResources().getConfiguration().orientation;
		List<Point> points = pointsByOrientation.get(orientation);

		// The route is built lazily on first use, because anchor and bottom anchor sizes are only
		// known after layout. Once filled for an orientation it is never rebuilt, so later size
		// changes keep the old route.
		if (points.isEmpty()) {

			View bottomAnchor = parent.findViewById(bottomAnchorId);

			// this measure is in order to draw circle line, which represent route of our avatar
			float circleFactor = (anchor.getHeight() - minAvatarSize) / 2;

			float centerX = circleFactor;
			int centerY = calcCenteredY(bottomAnchor, dependency);

			float a = calcCenteredX(bottomAnchor, dependency) - circleFactor;
			float b = calcCenteredY(bottomAnchor, dependency) - circleFactor;

			// here the magic starts
			// mathematics formule transcription for pushing lines in cartesian coordinate system
			for (int i = 0; i <= steps; i++) {

				// The angle runs from 0 to π/2 across the steps. For example, steps = 500 and i =
				// 250 gives π/4.
				double angle = Math.PI / (2 * steps) * i;

				// point on the quarter ellipse
				int x = (int) (centerX + a * Math.sin(angle));
				// At angle 0 the point is (centerX, centerY - b); at π/2 it is (centerX + a,
				// centerY).
				int y = (int) (centerY + b * -Math.cos(angle));
				Point point = new Point(x, y);
				points.add(point);
			}
		}

		// will read the needed point from map
		return points.get(step);
	}

	// in order to connect two different view we have to override this method
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	// our heart of maths calculation has its place here
	// called with every change of the dependency
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

		// parent is the coordinatorlayout
		// child is our view which change over animation
		// dependency is view which causes change

		View anchor = parent.findViewById(anchorId);

		// steps and scrollRange are fixed on the first callback only. For example, a centered Y of
		// 300 in a 600 px app bar gives percent 0.5, steps 500 and scrollRange 300.
		if (steps == 0) {
			View bottomAnchor = parent.findViewById(bottomAnchorId);

			float percent = (float) calcCenteredY(bottomAnchor, child) /
							dependency.getHeight();

			steps = (int) (1000 * percent);

			scrollRange = dependency.getHeight() * percent;
		}

		float percent = 0f;

		// mappedY falls from scrollRange to 0 as the app bar's Y goes from 0 to -scrollRange.
		// Anything at or below that leaves percent at 0.
		float mappedY = scrollRange + dependency.getY();

		// percent measure how much of scroll has been done
		// equal value to 0.25f is means that we are in quarter from the collapsed top
		if (mappedY > 0) {
			percent = mappedY / scrollRange;
		}

		// The index must stay within 0..steps to match the cached list.
		Point point = getPoint((int) (steps * percent), child, anchor, parent);

		child.setX(point.x);
		child.setY(point.y);

		float sizeDiff = maxAvatarSize - minAvatarSize;
		// The size grows linearly from minAvatarSize at percent 0 to maxAvatarSize at percent 1.
		// For example, min 40, max 100 and percent 0.5 give 70.
		float changeSize = maxAvatarSize - (sizeDiff - sizeDiff * percent);

		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

		params.width = (int) (changeSize);
		params.height = (int) (changeSize);

		child.setLayoutParams(params);
		return true;
	}

	private int calcCenteredX(View bottomAnchor, View dependency) {
		return bottomAnchor.getLeft() + (bottomAnchor.getWidth() / 2 - dependency.getWidth() / 2);
	}

	private int calcCenteredY(View bottomAnchor, View dependency) {
		return bottomAnchor.getTop() + (bottomAnchor.getHeight() / 2 - dependency.getHeight() / 2);
	}
}
