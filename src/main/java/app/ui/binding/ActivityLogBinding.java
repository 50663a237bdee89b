/*
 * Wraps an inflated activity log layout in typed references to its required child views. inflate
 * builds the view tree and passes its root to bind, which looks up each child by resource ID and
 * constructs the binding only if every lookup succeeds. The first ID that yields no view ends the
 * search, and bind throws a NullPointerException carrying that ID's resource name. Fields are
 * final and set once in the private constructor, so a binding only ever refers to views found
 * under the root it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chilisecurity.security.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLogBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts the given root to it; a root of another type passes
     * every lookup and then fails with ClassCastException at construction.
     */
    private final LinearLayout rootView;

    public final Group activityLogEmptyGroup;

    public final Guideline activityLogEmptyGuidelineBottom;

    public final Guideline activityLogEmptyGuidelineLeft;

    public final Guideline activityLogEmptyGuidelineRight;

    public final TextView activityLogEmptySubtitle;

    public final TextView activityLogEmptyTitle;

    public final SwipeRefreshLayout activityLogSwipeRefresh;

    public final RecyclerView eventViewerContainer;

    public final Toolbar toolbar;

    private ActivityLogBinding(LinearLayout rootView,
            Group activityLogEmptyGroup, Guideline activityLogEmptyGuidelineBottom,
            Guideline activityLogEmptyGuidelineLeft,
            Guideline activityLogEmptyGuidelineRight,
            TextView activityLogEmptySubtitle, TextView activityLogEmptyTitle,
            SwipeRefreshLayout activityLogSwipeRefresh,
            RecyclerView eventViewerContainer, Toolbar toolbar) {
        this.rootView = rootView;
        this.activityLogEmptyGroup = activityLogEmptyGroup;
        this.activityLogEmptyGuidelineBottom = activityLogEmptyGuidelineBottom;
        this.activityLogEmptyGuidelineLeft = activityLogEmptyGuidelineLeft;
        this.activityLogEmptyGuidelineRight = activityLogEmptyGuidelineRight;
        this.activityLogEmptySubtitle = activityLogEmptySubtitle;
        this.activityLogEmptyTitle = activityLogEmptyTitle;
        this.activityLogSwipeRefresh = activityLogSwipeRefresh;
        this.eventViewerContainer = eventViewerContainer;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false makes inflate return the layout's own root rather
        // than the parent, which is the view bind must search; attaching is then done by hand
        // below.
        View root = inflater.inflate(R.layout.events_viewer_container, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches the tree under rootView, so it works on a freshly inflated view or on one obtained
     * elsewhere, as long as all nine IDs are present beneath it.
     */
    public static ActivityLogBinding bind(View rootView) {
        // Holds the ID most recently tried; after a break it is the one that was missing, which is
        // why it is declared outside the labelled block.
        int id;
        // Each failed lookup breaks out of this block to the throw below; only passing every check
        // reaches the return inside it.
        missingId: {
            id = R.id.activity_log_empty_group;
            Group activityLogEmptyGroup = ViewBindings.findChildViewById(rootView, id);
            if (activityLogEmptyGroup == null) {
                break missingId;
            }

            id = R.id.activity_log_empty_guideline_bottom;
            Guideline activityLogEmptyGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (activityLogEmptyGuidelineBottom == null) {
                break missingId;
            }

            id = R.id.activity_log_empty_guideline_left;
            Guideline activityLogEmptyGuidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (activityLogEmptyGuidelineLeft == null) {
                break missingId;
            }

            id = R.id.activity_log_empty_guideline_right;
            Guideline activityLogEmptyGuidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (activityLogEmptyGuidelineRight == null) {
                break missingId;
            }

            id = R.id.activity_log_empty_subtitle;
            TextView activityLogEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (activityLogEmptySubtitle == null) {
                break missingId;
            }

            id = R.id.activity_log_empty_title;
            TextView activityLogEmptyTitle = ViewBindings.findChildViewById(rootView, id);
            if (activityLogEmptyTitle == null) {
                break missingId;
            }

            id = R.id.activity_log_swipe_refresh;
            SwipeRefreshLayout activityLogSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (activityLogSwipeRefresh == null) {
                break missingId;
            }

            id = R.id.event_viewer_container;
            RecyclerView eventViewerContainer = ViewBindings.findChildViewById(rootView, id);
            if (eventViewerContainer == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all nine views were found; the cast assumes the layout root is a
            // LinearLayout.
            return new ActivityLogBinding((LinearLayout) rootView, activityLogEmptyGroup,
                    activityLogEmptyGuidelineBottom, activityLogEmptyGuidelineLeft,
                    activityLogEmptyGuidelineRight, activityLogEmptySubtitle, activityLogEmptyTitle,
                    activityLogSwipeRefresh, eventViewerContainer, toolbar);
        }
        // getResourceName turns the integer ID into its readable package:type/entry name for the
        // error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
