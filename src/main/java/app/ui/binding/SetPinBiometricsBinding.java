/*
 * Declares an abstract binding for a PIN setup screen with a biometrics section. It stores final
 * references to a title and two description texts, the PIN input and its text input layout, a
 * biometrics switch and its container, and two buttons, along with a protected view-model slot.
 * Concrete layouts pass their views through the constructor and implement setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.applock.AppLockViewModelContract;
import com.lantavia.security.material.InputPasswordControl;
import com.lantavia.security.ui.BDSwitchCompat;
import com.google.android.material.textfield.TextInputLayout;

public abstract class SetPinBiometricsBinding extends ViewDataBinding {

    public final TextView descriptionStep;
    public final TextView descriptionStepSecond;
    public final BDSwitchCompat dialogUseBiometricsSwitch;
    public final Button notNowBtn;
    public final InputPasswordControl setPinNumber;
    public final TextInputLayout til;
    public final TextView title;
    public final Button turnOnBtn;
    public final LinearLayout useBiometricsSection;
    /**
     * Typed as the contract interface, so any view model implementing it can be stored here; this
     * class never reads it.
     */
    protected AppLockViewModelContract viewModel;

    /**
     * localFieldCount is forwarded to ViewDataBinding as the number of observables the subclass
     * will watch. Each view is stored once, since every field is final.
     */
    protected SetPinBiometricsBinding(Object bindingComponent, View root, int localFieldCount
            , TextView descriptionStep
            , TextView descriptionStepSecond
            , BDSwitchCompat dialogUseBiometricsSwitch
            , Button notNowBtn
            , InputPasswordControl setPinNumber
            , TextInputLayout til
            , TextView title
            , Button turnOnBtn
            , LinearLayout useBiometricsSection
    ) {
        super(bindingComponent, root, localFieldCount);
        this.descriptionStep = descriptionStep;
        this.descriptionStepSecond = descriptionStepSecond;
        this.dialogUseBiometricsSwitch = dialogUseBiometricsSwitch;
        this.notNowBtn = notNowBtn;
        this.setPinNumber = setPinNumber;
        this.til = til;
        this.title = title;
        this.turnOnBtn = turnOnBtn;
        this.useBiometricsSection = useBiometricsSection;
    }

    /**
     * Each concrete layout implements this; the annotation allows null.
     */
    public abstract void setViewModel(@Nullable AppLockViewModelContract viewModel);

}
