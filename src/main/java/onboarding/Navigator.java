package onboarding;

/** Moves the onboarding flow between its steps (OnboardingSource.navigate hands the step on). */
public interface Navigator {
}
