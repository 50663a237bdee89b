package onboarding;

import androidx.lifecycle.MutableLiveData;

/**
 * What an onboarding page asks the flow: which step it is, whether the accessibility step can be
 * left out, and moving to another step.
 */
public interface OnboardingSource {

    void navigate(int step);

    Navigator getNavigator();

    boolean isAccessibilityNotNeeded();

    int getSourceId();

    MutableLiveData<Integer> getStepObservable();
}
