package onboarding;

import androidx.lifecycle.MutableLiveData;

/**
 * The onboarding flow's position: the step shown (its pages' step indicator follows it), moved
 * by navigate; the flow is its own navigator.
 */
public final class OnboardingManager implements Navigator {
    private static final OnboardingManager INSTANCE = new OnboardingManager();
    private final MutableLiveData<Integer> step = new MutableLiveData<>(0);

    private OnboardingManager() {
    }

    public static OnboardingManager getInstance() {
        return INSTANCE;
    }

    public void navigate(int step) {
        this.step.setValue(step);
    }

    public Navigator getNavigator() {
        return this;
    }

    /** The step shown. */
    public int getSourceId() {
        Integer current = step.getValue();
        return current == null ? 0 : current;
    }

    public MutableLiveData<Integer> getStepObservable() {
        return step;
    }
}
