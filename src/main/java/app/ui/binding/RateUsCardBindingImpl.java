package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.rateus.RateUsContract;
import app.ui.listener.ClickForwarder;

/**
 * Binds the rate us card (card_rate_us_new_design) to its RateUsContract (variable 9): the
 * question and both answers' words follow the model's fields; the answers are its clicks. Local
 * fields 0 to 2 are the title, positive and negative labels (dirty bits 0x1, 0x2, 0x4); 0x8 is a
 * new model, 0x10 a full rebind.
 */
public class RateUsCardBindingImpl extends RateUsCardBinding implements ClickForwarder.SourceClickListener {
    private final View.OnClickListener negativeClick;
    private final View.OnClickListener positiveClick;
    private long dirtyFlags = -1;

    public RateUsCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private RateUsCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3, (CardView) bindings[0], (Button) bindings[2], (Button) bindings[3], (TextView) bindings[1]);
        cardRateUs.setTag(null);
        contentRateUs.setTag(null);
        negativeButton.setTag(null);
        positiveButton.setTag(null);
        setRootTag(root);
        negativeClick = new ClickForwarder(this, 1);
        positiveClick = new ClickForwarder(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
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
            viewModel = (RateUsContract) variable;
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(9);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        RateUsContract model = viewModel;
        ObservableField<String> title = model != null ? model.getTitle() : null;
        ObservableField<String> positive = model != null ? model.getPositiveLabel() : null;
        ObservableField<String> negative = model != null ? model.getNegativeLabel() : null;
        if ((dirty & 0x19L) != 0) {
            updateRegistration(0, title);
            TextViewBindingAdapter.setText(contentRateUs, title != null ? title.get() : null);
        }
        if ((dirty & 0x1aL) != 0) {
            updateRegistration(1, positive);
            TextViewBindingAdapter.setText(positiveButton, positive != null ? positive.get() : null);
        }
        if ((dirty & 0x1cL) != 0) {
            updateRegistration(2, negative);
            TextViewBindingAdapter.setText(negativeButton, negative != null ? negative.get() : null);
        }
        if ((dirty & 0x10L) != 0) {
            negativeButton.setOnClickListener(negativeClick);
            positiveButton.setOnClickListener(positiveClick);
        }
    }

    @Override
    public void onSourceClick(int sourceId, View view) {
        RateUsContract model = viewModel;
        if (model == null) {
            return;
        }
        if (sourceId == 1) {
            model.onNegativeClick();
        } else {
            model.onPositiveClick();
        }
    }
}
