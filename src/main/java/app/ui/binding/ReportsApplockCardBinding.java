/*
 * Gives typed, non-null access to the sixteen identified views of an app-lock report card whose
 * root is a ConstraintLayout. inflate creates the layout and hands its root to bind. bind looks up
 * each required view by id and either builds the binding or throws, naming the first id it could
 * not find. The layout is never changed here; callers read and change the views through the public
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to create an instance, and every instance
 * holds all sixteen views.
 */
public final class ReportsApplockCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline graphIntervalGuidelineMiddle;

  @NonNull
  public final Guideline graphIntervalGuidelineRight;

  @NonNull
  public final Button reportsApplockCta;

  /**
   * As a ConstraintLayout Group, changing this one view's visibility shows or hides all the views
   * it references together.
   */
  @NonNull
  public final Group reportsApplockEmptyGroup;

  @NonNull
  public final TextView reportsCardDesc;

  @NonNull
  public final TextView reportsCardTitle;

  @NonNull
  public final ImageView reportsEmptyIcon;

  @NonNull
  public final TextView reportsEmptyLabel;

  /**
   * Like the empty group above, this group switches the graph's views together, so the two states
   * can be flipped with two visibility calls.
   */
  @NonNull
  public final Group reportsGraphGroup;

  @NonNull
  public final TextView reportsGraphIntervalLeft;

  @NonNull
  public final TextView reportsGraphIntervalMiddle;

  @NonNull
  public final TextView reportsGraphIntervalRight;

  /**
   * These two are typed only as View, so widget-specific methods need a cast.
   */
  @NonNull
  public final View reportsGraphUnlocksFailed;

  @NonNull
  public final View reportsGraphUnlocksSucceeded;

  @NonNull
  public final TextView reportsUnlocksFailed;

  @NonNull
  public final TextView reportsUnlocksSucceeded;

  private ReportsApplockCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline graphIntervalGuidelineMiddle,
      @NonNull Guideline graphIntervalGuidelineRight, @NonNull Button reportsApplockCta,
      @NonNull Group reportsApplockEmptyGroup, @NonNull TextView reportsCardDesc,
      @NonNull TextView reportsCardTitle, @NonNull ImageView reportsEmptyIcon,
      @NonNull TextView reportsEmptyLabel, @NonNull Group reportsGraphGroup,
      @NonNull TextView reportsGraphIntervalLeft, @NonNull TextView reportsGraphIntervalMiddle,
      @NonNull TextView reportsGraphIntervalRight, @NonNull View reportsGraphUnlocksFailed,
      @NonNull View reportsGraphUnlocksSucceeded, @NonNull TextView reportsUnlocksFailed,
      @NonNull TextView reportsUnlocksSucceeded) {
    this.rootView = rootView;
    this.graphIntervalGuidelineMiddle = graphIntervalGuidelineMiddle;
    this.graphIntervalGuidelineRight = graphIntervalGuidelineRight;
    this.reportsApplockCta = reportsApplockCta;
    this.reportsApplockEmptyGroup = reportsApplockEmptyGroup;
    this.reportsCardDesc = reportsCardDesc;
    this.reportsCardTitle = reportsCardTitle;
    this.reportsEmptyIcon = reportsEmptyIcon;
    this.reportsEmptyLabel = reportsEmptyLabel;
    this.reportsGraphGroup = reportsGraphGroup;
    this.reportsGraphIntervalLeft = reportsGraphIntervalLeft;
    this.reportsGraphIntervalMiddle = reportsGraphIntervalMiddle;
    this.reportsGraphIntervalRight = reportsGraphIntervalRight;
    this.reportsGraphUnlocksFailed = reportsGraphUnlocksFailed;
    this.reportsGraphUnlocksSucceeded = reportsGraphUnlocksSucceeded;
    this.reportsUnlocksFailed = reportsUnlocksFailed;
    this.reportsUnlocksSucceeded = reportsUnlocksSucceeded;
  }

  /**
   * Returns the ConstraintLayout passed to bind, the top of the inflated card.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false, so the returned view is the card root itself while parent
   * still supplies layout parameters. Attaching is done afterwards with addView. Passing
   * attachToParent true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ReportsApplockCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reports_card_applock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id in a fixed order inside the labelled block. The first lookup that
   * returns null breaks out with id still holding that view's id.
   */
  @NonNull
  public static ReportsApplockCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break the message below names exactly the
      // view that was absent.
      id = R.id.graph_interval_guideline_middle;
      Guideline graphIntervalGuidelineMiddle = ViewBindings.findChildViewById(rootView, id);
      if (graphIntervalGuidelineMiddle == null) {
        break missingId;
      }

      id = R.id.graph_interval_guideline_right;
      Guideline graphIntervalGuidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (graphIntervalGuidelineRight == null) {
        break missingId;
      }

      id = R.id.reports_applock_cta;
      Button reportsApplockCta = ViewBindings.findChildViewById(rootView, id);
      if (reportsApplockCta == null) {
        break missingId;
      }

      id = R.id.reports_applock_empty_group;
      Group reportsApplockEmptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportsApplockEmptyGroup == null) {
        break missingId;
      }

      id = R.id.reports_card_desc;
      TextView reportsCardDesc = ViewBindings.findChildViewById(rootView, id);
      if (reportsCardDesc == null) {
        break missingId;
      }

      id = R.id.reports_card_title;
      TextView reportsCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (reportsCardTitle == null) {
        break missingId;
      }

      id = R.id.reports_empty_icon;
      ImageView reportsEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (reportsEmptyIcon == null) {
        break missingId;
      }

      id = R.id.reports_empty_label;
      TextView reportsEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (reportsEmptyLabel == null) {
        break missingId;
      }

      id = R.id.reports_graph_group;
      Group reportsGraphGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportsGraphGroup == null) {
        break missingId;
      }

      id = R.id.reports_graph_interval_left;
      TextView reportsGraphIntervalLeft = ViewBindings.findChildViewById(rootView, id);
      if (reportsGraphIntervalLeft == null) {
        break missingId;
      }

      id = R.id.reports_graph_interval_middle;
      TextView reportsGraphIntervalMiddle = ViewBindings.findChildViewById(rootView, id);
      if (reportsGraphIntervalMiddle == null) {
        break missingId;
      }

      id = R.id.reports_graph_interval_right;
      TextView reportsGraphIntervalRight = ViewBindings.findChildViewById(rootView, id);
      if (reportsGraphIntervalRight == null) {
        break missingId;
      }

      id = R.id.reports_graph_unlocks_failed;
      View reportsGraphUnlocksFailed = ViewBindings.findChildViewById(rootView, id);
      if (reportsGraphUnlocksFailed == null) {
        break missingId;
      }

      id = R.id.reports_graph_unlocks_succeeded;
      View reportsGraphUnlocksSucceeded = ViewBindings.findChildViewById(rootView, id);
      if (reportsGraphUnlocksSucceeded == null) {
        break missingId;
      }

      id = R.id.reports_unlocks_failed;
      TextView reportsUnlocksFailed = ViewBindings.findChildViewById(rootView, id);
      if (reportsUnlocksFailed == null) {
        break missingId;
      }

      id = R.id.reports_unlocks_succeeded;
      TextView reportsUnlocksSucceeded = ViewBindings.findChildViewById(rootView, id);
      if (reportsUnlocksSucceeded == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the bound view is not a ConstraintLayout.
      return new ReportsApplockCardBinding((ConstraintLayout) rootView,
          graphIntervalGuidelineMiddle, graphIntervalGuidelineRight, reportsApplockCta,
          reportsApplockEmptyGroup, reportsCardDesc, reportsCardTitle, reportsEmptyIcon,
          reportsEmptyLabel, reportsGraphGroup, reportsGraphIntervalLeft, reportsGraphIntervalMiddle,
          reportsGraphIntervalRight, reportsGraphUnlocksFailed, reportsGraphUnlocksSucceeded,
          reportsUnlocksFailed, reportsUnlocksSucceeded);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
