/*
 * The header view is laid out and drawn into a gap reserved above the item at adapter position 0,
 * so it scrolls with that item and is not drawn once the item is off screen. The header is never
 * measured here. Its measured height must already be set, because that height determines both the
 * gap and where it is drawn.
 */
package adapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header view above the first item of the list.
 */
public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final View header;

    public StickyHeaderDecoration(View mLayout) {
        header = mLayout;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                  RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        // Only adapter position 0 gets a top offset, equal to the header's measured height. Every
        // other item gets none.
        if (itemPosition == 0) {
            int headerHeight = header.getMeasuredHeight();
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The header spans the parent's left-to-right extent and is as tall as its measured
        // height.
        header.layout(parent.getLeft(), 0, parent.getRight(), header.getMeasuredHeight());

        int count = parent.getChildCount();
        int i = 0;
        while (i < count) {
            View it = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(it) != 0) {
                i++;
                continue;
            }
            c.save();
            // Shifting the canvas to the item's top minus the header height puts the header
            // exactly in the gap reserved in getItemOffsets. The loop then stops at the first
            // match.
            c.translate(0.0f, it.getTop() - header.getMeasuredHeight());
            header.draw(c);
            c.restore();
            break;
        }
    }
}
