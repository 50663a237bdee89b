package app.constraints;

import android.content.Context;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(Context context,
                                   @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).e());
    }

    @Override
    boolean isConstrained(@NonNull Boolean isStorageNotLow) {
        // A true value means storage is not low, so only false is constrained.
        return !isStorageNotLow;
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        return workSpec.j.i();
    }
}
