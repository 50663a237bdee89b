package app.ui.binding;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.chilisecurity.security.R;

import app.ui.listener.ClickForwarder;
import app.usagestats.UsageStatsViewModel;

/**
 * Binds the usage statistics card (card_usage_stats) to its UsageStatsViewModel: the counts, the
 * description, and which of the counts or the dismiss question shows follow the model's LiveData
 * (local fields 0 to 6) while the lifecycle owner is started; the buttons are its actions.
 */
public class CardUsageStatsBindingImpl extends CardUsageStatsBinding implements ClickForwarder.SourceClickListener {
    private final View.OnClickListener[] clicks = new View.OnClickListener[4];
    private long dirtyFlags = -1;

    public CardUsageStatsBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7,
                root.findViewById(R.id.stats_card_barrier), root.findViewById(R.id.stats_card_close_button),
                root.findViewById(R.id.stats_card_confirmation_group), root.findViewById(R.id.stats_card_counter),
                root.findViewById(R.id.stats_card_data_group), root.findViewById(R.id.stats_card_description),
                root.findViewById(R.id.stats_card_image), root.findViewById(R.id.stats_card_no_button),
                root.findViewById(R.id.stats_card_on_demand_counter), root.findViewById(R.id.stats_card_on_demand_image),
                root.findViewById(R.id.stats_card_on_demand_layout), root.findViewById(R.id.stats_card_on_demand_text),
                root.findViewById(R.id.stats_card_on_install_counter), root.findViewById(R.id.stats_card_on_install_image),
                root.findViewById(R.id.stats_card_on_install_layout), root.findViewById(R.id.stats_card_on_install_text),
                root.findViewById(R.id.stats_card_separator), root.findViewById(R.id.stats_card_vertical_guideline),
                root.findViewById(R.id.stats_card_yes_button), root.findViewById(R.id.stats_complete_report_btn));
        root.setTag(null);
        setRootTag(root);
        for (int i = 0; i < clicks.length; i++) {
            clicks[i] = new ClickForwarder(this, i);
        }
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = -1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (9 == variableId) {
            setViewModel((UsageStatsViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(UsageStatsViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    private <T> T read(int localFieldId, LiveData<T> data) {
        updateLiveDataRegistration(localFieldId, data);
        return data.getValue();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        UsageStatsViewModel model = viewModel;
        if (model == null) {
            return;
        }
        Integer dataVisibility = read(0, model.getCardVisibility());
        Integer confirmationVisibility = read(1, model.getInverseVisibility());
        Integer descriptionRes = read(2, model.getDescriptionRes());
        Typeface typeface = read(3, model.getTitleTypeface());
        statsCardDataGroup.setVisibility(dataVisibility != null ? dataVisibility : View.VISIBLE);
        statsCardConfirmationGroup.setVisibility(confirmationVisibility != null ? confirmationVisibility : View.GONE);
        if (descriptionRes != null) {
            statsCardDescription.setText(model.getDescription(getRoot().getContext(), descriptionRes));
        }
        statsCardDescription.setTypeface(typeface);
        TextViewBindingAdapter.setText(statsCardCounter, read(4, model.getTotalScansText()));
        TextViewBindingAdapter.setText(statsCardOnInstallCounter, read(5, model.getInstallScansText()));
        TextViewBindingAdapter.setText(statsCardOnDemandCounter, read(6, model.getDemandScansText()));
        statsCompleteReportBtn.setVisibility(model.getReportsVisibility());
        statsCardCloseButton.setOnClickListener(clicks[0]);
        statsCardYesButton.setOnClickListener(clicks[1]);
        statsCardNoButton.setOnClickListener(clicks[2]);
        statsCompleteReportBtn.setOnClickListener(clicks[3]);
    }

    @Override
    public void onSourceClick(int sourceId, View view) {
        UsageStatsViewModel model = viewModel;
        if (model == null) {
            return;
        }
        switch (sourceId) {
            case 0:
                model.onDismiss();
                break;
            case 1:
                model.onDismissConfirmed();
                break;
            case 2:
                model.onDismissCancelled();
                break;
            default:
                model.openReports();
                break;
        }
    }
}
