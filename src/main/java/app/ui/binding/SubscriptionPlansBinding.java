/*
 * Binds a subscription offer layout (a monthly button, a yearly block, and yearly and full price
 * texts) to a SubscriptionViewModel in model, and sends clicks to a StateCallback in presenter.
 * Five model observables occupy slots 0 to 4: yearly text, yearly visibility, monthly text,
 * monthly visibility and full price text. Each change sets its own bit, setModel sets 32,
 * setPresenter sets 64 and invalidateAll sets 128. executeBindings re-reads only the flagged slots
 * and passes the three price observables to BindingAdapters.setFormattedPrice, each with a label
 * and a fallback price from string resources. The presenter is used only at click time.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import adapters.BindingAdapters;
import app.ui.listener.ClickForwarder;
import app.viewmodel2.StateCallback;
import app.viewmodel2.SubscriptionViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.chilisecurity.security.R;
import androidx.databinding.DataBindingComponent;

public class SubscriptionPlansBinding extends PriceOfferBinding implements ClickForwarder.SourceClickListener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout rootLayout;
    private final Button monthlyButton;
    private final LinearLayout yearlyLayout;
    private final View.OnClickListener monthlyClickListener;
    private final View.OnClickListener yearlyClickListener;
    /**
     * Bits 1, 2, 4, 8 and 16 are slots 0 to 4, 32 is a new model, 64 a new presenter and 128
     * invalidate. It starts at -1, and the constructor's invalidateAll replaces that with 128.
     */
    private long dirtyFlags = -1;

    public SubscriptionPlansBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private boolean onFullPriceButtonTextChange(ObservableField<String> mFullPriceButtonText, int fieldId) {
        // As in every handler here, only fieldId 0, the whole-value change reported by the
        // observable, sets the bit and returns true to schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    private boolean onMonthlyButtonTextChange(ObservableField<String> mMonthlyButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onMonthlySubsVisibilityChange(ObservableInt mMonthlySubsVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onYearlyButtonTextChange(ObservableField<String> mYearlyButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onYearlySubsVisibilityChange(ObservableInt mYearlySubsVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object localFieldObj, int fieldId) {
        // Index order must match the updateRegistration calls in executeBindings: 0 is yearly
        // text, 1 yearly visibility, 2 monthly text, 3 monthly visibility and 4 full price text.
        // Any other index returns false, so no rebind is scheduled.
        if (index == 0) {
            return onYearlyButtonTextChange((ObservableField)localFieldObj, fieldId);
        }
        if (index == 1) {
            return onYearlySubsVisibilityChange((ObservableInt)localFieldObj, fieldId);
        }
        if (index == 2) {
            return onMonthlyButtonTextChange((ObservableField)localFieldObj, fieldId);
        }
        if (index == 3) {
            return onMonthlySubsVisibilityChange((ObservableInt)localFieldObj, fieldId);
        }
        if (index != 4) {
            return false;
        }
        return onFullPriceButtonTextChange((ObservableField)localFieldObj, fieldId);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 128 is part of every mask in executeBindings, so this single bit makes one pass
            // re-read all slots, write all views and attach both listeners.
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 7 routes to setModel and id 8 to setPresenter; any other id returns false and changes
        // nothing.
        if (7 == variableId) {
            setModel((SubscriptionViewModel) variable);
        } else if (8 != variableId) {
            return false;
        } else {
            setPresenter((StateCallback) variable);
        }
        return true;
    }

    @Override
    public final void onSourceClick(int sourceId, View view) {
        StateCallback stateCallback;
        boolean presenterNull = false;
        // The presenter is read at click time, so a click with no presenter set is ignored. Source
        // 1 is monthlyButton, calling onMonthlyClick; source 2 is yearlyLayout, calling
        // onYearlyClick.
        switch (sourceId) {
            case 1:
                stateCallback = this.presenter;
                if (stateCallback != null) {
                    presenterNull = true;
                }
                if (presenterNull) {
                    stateCallback.onMonthlyClick();
                    return;
                }
                return;
            case 2:
                stateCallback = this.presenter;
                if (stateCallback != null) {
                    presenterNull = true;
                }
                if (presenterNull) {
                    stateCallback.onYearlyClick();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void setModel(SubscriptionViewModel model) {
        this.model = model;
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setPresenter(StateCallback presenter) {
        // Bit 64 is in none of the masks in executeBindings, so the pass this requests writes no
        // views. The new presenter takes effect because onSourceClick reads the field on each
        // click.
        this.presenter = presenter;
        synchronized (this) {
            this.dirtyFlags |= 64;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SubscriptionViewModel model = this.model;
        ObservableField<String> yearlyButtonText;
        ObservableField<String> monthlyButtonText;
        String monthlyText;
        ObservableField<String> fullPriceButtonText;
        int yearlySubsVisibility;
        int monthlySubsVisibility;
        // 191 is 128, 32 and the five slot bits, but not 64, so a presenter change skips every
        // read. Each inner mask is one slot bit plus 32 and 128; for example, 164 is 128, 32 and 4
        // for the monthly text.
        if ((dirtyFlags & 191) != 0) {
            if ((dirtyFlags & 161) != 0) {
                yearlyButtonText = model != null ? model.getYearlyButtonText() : null;
                updateRegistration(0, yearlyButtonText);
                if (yearlyButtonText != null) {
                    // Read without use; the price adapter takes the observable itself
                    yearlyButtonText.get();
                }
            } else {
                yearlyButtonText = null;
            }
            if ((dirtyFlags & 162) != 0) {
                ObservableInt yearlyVisibilityField = model != null ? model.getYearlySubsVisibility() : null;
                updateRegistration(1, yearlyVisibilityField);
                // A null model or observable gives visibility 0.
                yearlySubsVisibility = yearlyVisibilityField != null ? yearlyVisibilityField.get() : 0;
            } else {
                yearlySubsVisibility = 0;
            }
            if ((dirtyFlags & 164) != 0) {
                monthlyButtonText = model != null ? model.getMonthlyButtonText() : null;
                updateRegistration(2, monthlyButtonText);
                // Both forms are kept: the string feeds setText, and the observable itself feeds
                // setFormattedPrice.
                monthlyText = monthlyButtonText != null ? monthlyButtonText.get() : null;
            } else {
                monthlyButtonText = null;
                monthlyText = null;
            }
            if ((dirtyFlags & 168) != 0) {
                ObservableInt monthlyVisibilityField = model != null ? model.getMonthlySubsVisibility() : null;
                updateRegistration(3, monthlyVisibilityField);
                monthlySubsVisibility = monthlyVisibilityField != null ? monthlyVisibilityField.get() : 0;
            } else {
                monthlySubsVisibility = 0;
            }
            if ((dirtyFlags & 176) != 0) {
                fullPriceButtonText = model != null ? model.getFullPriceButtonText() : null;
                updateRegistration(4, fullPriceButtonText);
                if (fullPriceButtonText != null) {
                    fullPriceButtonText.get();
                }
            } else {
                fullPriceButtonText = null;
            }
        } else {
            fullPriceButtonText = null;
            yearlyButtonText = null;
            monthlyButtonText = null;
            monthlyText = null;
            monthlySubsVisibility = 0;
            yearlySubsVisibility = 0;
        }
        // The label and fallback price strings come from the view's own resources. The last
        // argument is null here and for the monthly button, and Boolean.TRUE only for the full
        // price text.
        if ((dirtyFlags & 161) != 0) {
            TextView textView = this.yearlyPriceText;
            BindingAdapters.setFormattedPrice(textView, textView.getResources().getString(R.string.card_vpn_activate_premium), yearlyButtonText, this.yearlyPriceText.getResources().getString(R.string.vpn_default_y_price), null);
        }
        // Listeners are attached only on the invalidate bit. They call onSourceClick, which reads
        // the current presenter, so replacing it needs no reattachment.
        if ((dirtyFlags & 128) != 0) {
            this.monthlyButton.setOnClickListener(this.monthlyClickListener);
            this.yearlyLayout.setOnClickListener(this.yearlyClickListener);
        }
        // The plain text is set first and the price adapter runs second on the same button. If the
        // adapter also writes the button's text, its result is the one that stays.
        if ((dirtyFlags & 164) != 0) {
            TextViewBindingAdapter.setText(this.monthlyButton, monthlyText);
            Button button = this.monthlyButton;
            BindingAdapters.setFormattedPrice(button, button.getResources().getString(R.string.purchase_google_monthly_subscription_title), monthlyButtonText, this.monthlyButton.getResources().getString(R.string.vpn_default_m_price), null);
        }
        // Visibility writes use the same masks as their reads, so each view changes only in a pass
        // where its value was fetched.
        if ((dirtyFlags & 168) != 0) {
            this.monthlyButton.setVisibility(monthlySubsVisibility);
        }
        if ((dirtyFlags & 162) != 0) {
            this.yearlyLayout.setVisibility(yearlySubsVisibility);
        }
        // The full price text uses slot 4's observable, which is null when the model or its field
        // is missing.
        if ((176 & dirtyFlags) != 0) {
            TextView textView2 = this.fullPriceText;
            BindingAdapters.setFormattedPrice(textView2, textView2.getResources().getString(R.string.card_vpn_activate_full_price), fullPriceButtonText, this.fullPriceText.getResources().getString(R.string.vpn_default_y_full_price), Boolean.TRUE);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including 64, even though a presenter-only pass updates
        // no views.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private SubscriptionPlansBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the observable slot count. Two views go to the superclass, and the setTag calls
        // reach them as yearlyPriceText and fullPriceText. The other three are kept in fields
        // here, and every binding tag is cleared before setRootTag links the root.
        super(bindingComponent, root, 5, (TextView) bindings[3], (TextView) bindings[4]);
        this.yearlyPriceText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.monthlyButton = (Button) bindings[1];
        this.monthlyButton.setTag(null);
        this.yearlyLayout = (LinearLayout) bindings[2];
        this.yearlyLayout.setTag(null);
        this.fullPriceText.setTag(null);
        setRootTag(root);
        // Both listeners exist before invalidateAll sets 128, so the first pass can attach them to
        // monthlyButton (1) and yearlyLayout (2).
        this.monthlyClickListener = new ClickForwarder(this, 1);
        this.yearlyClickListener = new ClickForwarder(this, 2);
        invalidateAll();
    }
}
