/*
 * Binds the reports_card_generic_graph layout under a ConstraintLayout root and exposes thirteen
 * views: a chart and its scrolling details strip, title and total texts, a no-detections label,
 * the vs texts, a divider, a bottom container and two Group helpers. inflate builds the tree and
 * hands it to bind. bind resolves every view by id in a fixed order and constructs the holder only
 * when all thirteen exist. The first absent id stops the search and is reported by name in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.lantavia.security.reports.ReportChartView;
import com.chilisecurity.security.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReportsGenericGraphBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomAreaContainer;

  @NonNull
  public final ReportChartView chart;

  @NonNull
  public final HorizontalScrollView chartDetails;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView genericCardTitle;

  @NonNull
  public final TextView genericCardTotalDetected;

  @NonNull
  public final TextView genericCardTotalScanned;

  /**
   * A ConstraintLayout Group references other views by id and applies its visibility to them, so
   * toggling graphGroup shows or hides that whole set at once.
   */
  @NonNull
  public final Group graphGroup;

  @NonNull
  public final TextView noDetectionsLabel;

  @NonNull
  public final TextView vsDetected;

  @NonNull
  public final Group vsGroup;

  @NonNull
  public final TextView vsTitle;

  @NonNull
  public final TextView vsTotal;

  private ReportsGenericGraphBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomAreaContainer, @NonNull ReportChartView chart,
      @NonNull HorizontalScrollView chartDetails, @NonNull View divider,
      @NonNull TextView genericCardTitle, @NonNull TextView genericCardTotalDetected,
      @NonNull TextView genericCardTotalScanned, @NonNull Group graphGroup,
      @NonNull TextView noDetectionsLabel, @NonNull TextView vsDetected, @NonNull Group vsGroup,
      @NonNull TextView vsTitle, @NonNull TextView vsTotal) {
    this.rootView = rootView;
    this.bottomAreaContainer = bottomAreaContainer;
    this.chart = chart;
    this.chartDetails = chartDetails;
    this.divider = divider;
    this.genericCardTitle = genericCardTitle;
    this.genericCardTotalDetected = genericCardTotalDetected;
    this.genericCardTotalScanned = genericCardTotalScanned;
    this.graphGroup = graphGroup;
    this.noDetectionsLabel = noDetectionsLabel;
    this.vsDetected = vsDetected;
    this.vsGroup = vsGroup;
    this.vsTitle = vsTitle;
    this.vsTotal = vsTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsGenericGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the ConstraintLayout root that bind casts.
    // Attaching happens afterwards and then requires parent to be non-null.
    View root = inflater.inflate(R.layout.reports_card_generic_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsGenericGraphBinding bind(@NonNull View rootView) {
    // id tracks the view currently sought, and its value when control leaves the labelled block is
    // the one reported as missing. For example, if the first seven lookups succeed and
    // reports_graph_group is absent, the break happens with id equal to R.id.reports_graph_group
    // and the five later lookups are skipped.
    int id;
    missingId: {
      id = R.id.reports_bottom_area_container;
      LinearLayout bottomAreaContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.reports_bottom_area_container);
      if (bottomAreaContainer == null) {
        break missingId;
      }

      id = R.id.reports_chart;
      ReportChartView chart = (ReportChartView) ViewBindings.findChildViewById(rootView, R.id.reports_chart);
      if (chart == null) {
        break missingId;
      }

      id = R.id.reports_chart_details;
      HorizontalScrollView chartDetails = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, R.id.reports_chart_details);
      if (chartDetails == null) {
        break missingId;
      }

      id = R.id.reports_divider;
      // divider is typed as a plain View, so no cast is applied and any widget class with this id
      // is accepted.
      View divider = ViewBindings.findChildViewById(rootView, R.id.reports_divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.reports_generic_card_title;
      TextView genericCardTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_generic_card_title);
      if (genericCardTitle == null) {
        break missingId;
      }

      id = R.id.reports_generic_card_total_detected;
      TextView genericCardTotalDetected = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_generic_card_total_detected);
      if (genericCardTotalDetected == null) {
        break missingId;
      }

      id = R.id.reports_generic_card_total_scanned;
      TextView genericCardTotalScanned = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_generic_card_total_scanned);
      if (genericCardTotalScanned == null) {
        break missingId;
      }

      id = R.id.reports_graph_group;
      // A Group is found by id like any child view, since it is itself a View in the hierarchy.
      Group graphGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.reports_graph_group);
      if (graphGroup == null) {
        break missingId;
      }

      id = R.id.reports_no_detections_label;
      TextView noDetectionsLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_no_detections_label);
      if (noDetectionsLabel == null) {
        break missingId;
      }

      id = R.id.reports_vs_detected;
      TextView vsDetected = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_vs_detected);
      if (vsDetected == null) {
        break missingId;
      }

      id = R.id.reports_vs_group;
      Group vsGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.reports_vs_group);
      if (vsGroup == null) {
        break missingId;
      }

      id = R.id.reports_vs_title;
      TextView vsTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_vs_title);
      if (vsTitle == null) {
        break missingId;
      }

      id = R.id.reports_vs_total;
      TextView vsTotal = (TextView) ViewBindings.findChildViewById(rootView, R.id.reports_vs_total);
      if (vsTotal == null) {
        break missingId;
      }

      // The casts of rootView and of each widget above raise ClassCastException, not the
      // missing-view error, when the layout declares a different type for that id.
      return new ReportsGenericGraphBinding((ConstraintLayout) rootView, bottomAreaContainer,
          chart, chartDetails, divider, genericCardTitle, genericCardTotalDetected,
          genericCardTotalScanned, graphGroup, noDetectionsLabel, vsDetected, vsGroup, vsTitle,
          vsTotal);
    }
    // Resolves the numeric id to its resource name so the message identifies the layout entry,
    // such as a name ending in reports_graph_group for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
