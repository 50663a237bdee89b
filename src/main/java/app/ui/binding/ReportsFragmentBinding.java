package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chilisecurity.security.R;

/**
 * View binding of reports_fragment (the reports screen): the toolbar, the report list, the empty
 * state and the loading progress.
 */
public final class ReportsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Group reportEmptyGroup;

  @NonNull
  public final TextView reportEmptySubtitle;

  @NonNull
  public final RecyclerView reportRecyclerview;

  @NonNull
  public final Toolbar toolbar;

  private ReportsFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progress,
      @NonNull Group reportEmptyGroup, @NonNull TextView reportEmptySubtitle,
      @NonNull RecyclerView reportRecyclerview, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.progress = progress;
    this.reportEmptyGroup = reportEmptyGroup;
    this.reportEmptySubtitle = reportEmptySubtitle;
    this.reportRecyclerview = reportRecyclerview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reports_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.report_empty_group;
      Group reportEmptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportEmptyGroup == null) {
        break missingId;
      }

      id = R.id.report_empty_subtitle;
      TextView reportEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (reportEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.report_recyclerview;
      RecyclerView reportRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (reportRecyclerview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ReportsFragmentBinding((ConstraintLayout) rootView, progress, reportEmptyGroup,
          reportEmptySubtitle, reportRecyclerview, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
