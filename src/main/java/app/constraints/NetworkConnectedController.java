package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

import u3.m_2;

public class NetworkConnectedController extends ConstraintController<z3.b_2> {

    public NetworkConnectedController(Context context,
                                      @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        return workSpec.j.b() == m_2.CONNECTED;
    }

    @Override
    boolean isConstrained(@NonNull z3.b_2 state) {
        // From API 26 on, d() must also be true for the constraint to be met; earlier releases
        // check only a().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(state.a() && state.d());
        } else {
            return !state.a();
        }
    }
}
