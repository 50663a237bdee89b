package app.constraints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d4.p_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks one kind of constraint for the work specs it applies to, and reports met or not met to a
 * single callback.
 */
public abstract class ConstraintController<T> implements z3.a_2<T> {

    private b4.d_2<T> tracker;

    private final List<String> matchedWorkSpecIds = new ArrayList<>();

    private T currentValue;

    private ConstraintCallback callback;

    ConstraintController(b4.d_2<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean isConstrained(@NonNull T value);

    abstract boolean appliesTo(@NonNull p_2 workSpec);

    private void notifyCallback(ConstraintCallback callback, @Nullable T value) {
        // Nothing is reported while no work spec matches or no callback is set.
        if (matchedWorkSpecIds.isEmpty() || callback == null) {
            return;
        }

        // A null value counts as not met, so an unknown state never reports met.
        if (value == null || isConstrained(value)) {
            callback.onConstraintNotMet(matchedWorkSpecIds);
        } else {
            callback.onConstraintMet(matchedWorkSpecIds);
        }
    }

    @Override
    public void a(@Nullable T value) {
        // The latest value is kept so later work spec or callback changes can report against it.
        currentValue = value;
        notifyCallback(callback, currentValue);
    }

    public boolean isWorkSpecConstrained(@NonNull String workSpecId) {
        // True only with a known value that fails the constraint and an id that is currently
        // matched.
        return currentValue != null && isConstrained(currentValue)
                && matchedWorkSpecIds.contains(workSpecId);
    }

    public void updateWorkSpecs(@NonNull Iterable<p_2> workSpecs) {
        // The match list is rebuilt from scratch, so ids not passed in this time are dropped.
        matchedWorkSpecIds.clear();

        for (p_2 workSpec : workSpecs) {
            if (appliesTo(workSpec)) {
                matchedWorkSpecIds.add(workSpec.a);
            }
        }

        if (matchedWorkSpecIds.isEmpty()) {
            tracker.c(this);
        } else {
            tracker.a(this);
        }

        notifyCallback(callback, currentValue);
    }

    public void reset() {
        // The tracker is only touched when there was something to clear.
        if (!matchedWorkSpecIds.isEmpty()) {
            matchedWorkSpecIds.clear();
            tracker.c(this);
        }
    }

    public void setCallback(@Nullable ConstraintCallback callback) {
        // Setting the same callback again does not notify it a second time.
        if (this.callback != callback) {
            this.callback = callback;
            notifyCallback(callback, currentValue);
        }
    }

    public interface ConstraintCallback {

        void onConstraintMet(@NonNull List<String> workSpecIds);

        void onConstraintNotMet(@NonNull List<String> workSpecIds);
    }
}
