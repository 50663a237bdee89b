package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

import u3.m_2;

public class NetworkUnmeteredController extends ConstraintController<z3.b_2> {

    public NetworkUnmeteredController(@NonNull Context context, @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        // Temporarily unmetered work is matched only from API 30 (R); on older releases only
        // UNMETERED applies.
        return workSpec.j.b() == m_2.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.j.b() == m_2.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isConstrained(@NonNull z3.b_2 state) {
        // Met only when a() is true and b() is false.
        return !state.a() || state.b();
    }
}
