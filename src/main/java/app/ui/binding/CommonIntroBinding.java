package app.ui.binding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import app.applock.AppLockViewModelContract;
import com.chilisecurity.security.R;
import com.google.android.material.textfield.TextInputLayout;
import com.lantavia.security.material.InputPasswordControl;
import com.lantavia.security.ui.BDSwitchCompat;

/**
 * Binds an AppLockViewModelContract to applock_intro_common, the step part of the app lock and
 * anti-theft setup dialog: the texts, the PIN field and the biometrics switch follow the model (and
 * what the user types or switches goes back to it); the two buttons call its clicks.
 */
public class CommonIntroBinding extends SetPinBiometricsBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.descriptionStep, 1);
        sViewsWithIds.put(R.id.descriptionStepSecond, 2);
        sViewsWithIds.put(R.id.dialogUseBiometricsSwitch, 3);
        sViewsWithIds.put(R.id.notNowBtn, 4);
        sViewsWithIds.put(R.id.setPinNumber, 5);
        sViewsWithIds.put(R.id.til, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.turnOnBtn, 8);
        sViewsWithIds.put(R.id.useBiometricsSection, 9);
    }

    /** Set while the bound values are out of date. */
    private boolean dirty = true;

    public CommonIntroBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private CommonIntroBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field for each of the model's nine observables bound here.
        super(bindingComponent, root, 9
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (BDSwitchCompat) bindings[3]
                , (Button) bindings[4]
                , (InputPasswordControl) bindings[5]
                , (TextInputLayout) bindings[6]
                , (TextView) bindings[7]
                , (Button) bindings[8]
                , (LinearLayout) bindings[9]
        );
        setPinNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewModel != null) {
                    viewModel.getPasswordInput().set(s.toString());
                }
            }
        });
        dialogUseBiometricsSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (viewModel != null) {
                viewModel.getBiometricsEnabled().set(checked);
            }
        });
        turnOnBtn.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.onPrimaryClick();
            }
        });
        notNowBtn.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.onSecondaryClick();
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 9 is the variable ID of viewModel.
        if (variableId == 9) {
            setViewModel((AppLockViewModelContract) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable AppLockViewModelContract viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        AppLockViewModelContract model;
        synchronized (this) {
            dirty = false;
            model = viewModel;
        }
        Observable[] watched = model == null ? new Observable[9] : new Observable[] {
                model.getTitleText(), model.getDescriptionText(), model.getSubtitleText(), model.getButtonText(),
                model.getPasswordInput(), model.getPrimaryVisibility(), model.getSecondaryVisibility(),
                model.getBiometricVisibility(), model.getBiometricsEnabled()};
        for (int i = 0; i < watched.length; i++) {
            updateRegistration(i, watched[i]);
        }
        if (model == null) {
            return;
        }
        title.setText(model.getTitleText().get());
        descriptionStep.setText(model.getDescriptionText().get());
        descriptionStepSecond.setText(model.getSubtitleText().get());
        turnOnBtn.setText(model.getButtonText().get());
        String typed = model.getPasswordInput().get();
        if (!TextUtils.equals(typed, setPinNumber.getText())) {
            setPinNumber.setText(typed);
        }
        til.setVisibility(model.getPrimaryVisibility().get());
        descriptionStepSecond.setVisibility(model.getSecondaryVisibility().get());
        notNowBtn.setVisibility(model.getSecondaryVisibility().get());
        useBiometricsSection.setVisibility(model.getBiometricVisibility().get());
        dialogUseBiometricsSwitch.setChecked(model.getBiometricsEnabled().get());
    }
}
