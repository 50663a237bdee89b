package animations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows a hidden view by growing it from no height to its own height. The duration follows the
 * height (one millisecond per pixel at the screen's density), so tall views take longer.
 */
public final class ViewExpander {

    private ViewExpander() {
    }

    public static void expand(final View view, Context context) {
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation grow = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        grow.setDuration((long) (targetHeight / density));
        view.startAnimation(grow);
    }
}
