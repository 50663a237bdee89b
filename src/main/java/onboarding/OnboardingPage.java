package onboarding;

import androidx.lifecycle.LifecycleOwner;

import app.cards3.TextFormatter;

/**
 * One page of the onboarding flow: shown with the layout getLayoutId names, bound to its data
 * source for the owner's lifetime, with texts from the resource provider given first.
 */
public abstract class OnboardingPage<T> {

    public abstract int getLayoutId();

    public abstract OnboardingPage withResourceProvider(TextFormatter resourceProvider);

    public abstract void bind(LifecycleOwner owner, T model);
}
