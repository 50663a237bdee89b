package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

import u3.l_2;
import u3.m_2;

public class NetworkMeteredController extends ConstraintController<z3.b_2> {

    private static final String tag = l_2.f("NetworkMeteredCtrlr");

    public NetworkMeteredController(@NonNull Context context, @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        return workSpec.j.b() == m_2.METERED;
    }

    @Override
    boolean isConstrained(@NonNull z3.b_2 state) {
        // Below API 26 the metered check is skipped, only a() decides, and a log line is written
        // on every check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            l_2.c().a(tag,
                    "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !state.a();
        }

        // From API 26 on, the constraint is met only when both a() and b() are true.
        return !(state.a() && state.b());
    }
}
