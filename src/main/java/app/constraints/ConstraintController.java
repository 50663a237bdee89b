/*
 * Keeps the IDs of the work specs that a subclass's appliesTo() selects, listens to one
 * ConstraintTracker while that list is non-empty, and tells one callback whether the latest value
 * holds those specs back. updateWorkSpecs() rebuilds the list and attaches or detaches the
 * listener. onConstraintChanged() stores each new value. That method, updateWorkSpecs() and
 * setCallback() all report through notifyCallback(), and subclasses decide through isConstrained()
 * which values block work.
 */
package app.constraints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

public abstract class ConstraintController<T> implements ConstraintListener<T> {

    private ConstraintTracker<T> tracker;

    private final List<String> matchedWorkSpecIds = new ArrayList<>();

    private T currentValue;

    private ConstraintCallback callback;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    abstract boolean isConstrained(@NonNull T value);

    abstract boolean appliesTo(@NonNull WorkSpec workSpec);

    private void notifyCallback(ConstraintCallback callback, @Nullable T value) {
        // Nothing is reported when no spec matches or when no callback is set.
        if (matchedWorkSpecIds.isEmpty() || callback == null) {
            return;
        }

        // A null value, as before the tracker has reported anything, counts as not met.
        if (value == null || isConstrained(value)) {
            callback.onConstraintNotMet(matchedWorkSpecIds);
        } else {
            callback.onConstraintMet(matchedWorkSpecIds);
        }
    }

    @Override
    public void onConstraintChanged(@Nullable T value) {
        currentValue = value;
        notifyCallback(callback, currentValue);
    }

    public boolean isWorkSpecConstrained(@NonNull String workSpecId) {
        // Unlike notifyCallback, a null value counts as not constrained here. A spec is blocked
        // only once a value has arrived and fails the check.
        return currentValue != null && isConstrained(currentValue)
                && matchedWorkSpecIds.contains(workSpecId);
    }

    public void updateWorkSpecs(@NonNull Iterable<WorkSpec> workSpecs) {
        // The list is replaced, not merged, so any spec left out of this call drops out.
        matchedWorkSpecIds.clear();

        for (WorkSpec workSpec : workSpecs) {
            if (appliesTo(workSpec)) {
                matchedWorkSpecIds.add(workSpec.id);
            }
        }

        // With no matches the listener is detached and values stop arriving. Otherwise the
        // listener is attached, which may happen again for a list that is already non-empty.
        if (matchedWorkSpecIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }

        notifyCallback(callback, currentValue);
    }

    public void reset() {
        // Detaches only when something was matched; currentValue is kept for the next
        // updateWorkSpecs().
        if (!matchedWorkSpecIds.isEmpty()) {
            matchedWorkSpecIds.clear();
            tracker.removeListener(this);
        }
    }

    public void setCallback(@Nullable ConstraintCallback callback) {
        // Passing the same callback again does nothing. A different one is told the current state
        // at once, provided specs are matched.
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
