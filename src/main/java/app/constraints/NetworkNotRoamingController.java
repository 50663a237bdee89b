package app.constraints;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import b4.i_2;

import d4.p_2;

import u3.l_2;
import u3.m_2;

public class NetworkNotRoamingController extends ConstraintController<z3.b_2> {

    private static final String tag = l_2.f("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(@NonNull Context context, @NonNull g4.a_2 taskExecutor) {
        super(i_2.c(context, taskExecutor).d());
    }

    @Override
    boolean appliesTo(@NonNull p_2 workSpec) {
        return workSpec.j.b() == m_2.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(@NonNull z3.b_2 state) {
        // Below API 24 the roaming check is skipped, only a() decides, and a log line is written
        // on every check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            l_2.c().a(tag,
                    "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !state.a();
        }

        // From API 24 on, the constraint is met only when both a() and c() are true.
        return !(state.a() && state.c());
    }
}
