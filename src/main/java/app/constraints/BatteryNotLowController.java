package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

/**
 * Work it applies to is held back while the tracked Boolean is false.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {

    public BatteryNotLowController(Context context,
                                   @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).b());
    }

    @Override
    boolean isConstrained(@NonNull Boolean isBatteryNotLow) {
        // A true value means the battery is not low, so only false is constrained.
        return !isBatteryNotLow;
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        return workSpec.j.f();
    }
}
