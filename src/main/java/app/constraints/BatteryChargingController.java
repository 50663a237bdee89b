package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

/**
 * Work it applies to is held back while the tracked Boolean is false.
 */
public class BatteryChargingController extends ConstraintController<Boolean> {

    public BatteryChargingController(Context context,
                                     @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).a());
    }

    @Override
    boolean isConstrained(@NonNull Boolean isCharging) {
        return !isCharging;
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        return workSpec.j.g();
    }
}
