/*
 * Base for onboarding pages. It holds the observable fields that a subclass fills in bind and the
 * shared layout reads through the getters, plus the resource provider that subclasses set before
 * binding. It also supplies the layout id and the drawable for each step bullet.
 */
package onboarding2;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.chilisecurity.security.R;

import app.cards3.TextFormatter;

import onboarding.OnboardingPage;

public abstract class OnboardingPresenter<T> extends OnboardingPage<T> {

    protected TextFormatter resourceProvider;
    protected ObservableInt step = new ObservableInt();
    protected ObservableField<CharSequence> description = new ObservableField<>();
    protected ObservableField<String> title = new ObservableField<>();
    protected ObservableField<String> secondaryButtonText = new ObservableField<>();
    protected ObservableField<String> primaryButtonText = new ObservableField<>();
    /**
     * Starts visible; subclasses may hide it when their page needs no secondary action.
     */
    protected ObservableInt secondaryButtonVisibility = new ObservableInt(View.VISIBLE);
    protected ObservableInt illustration = new ObservableInt();

    // Drawable for a step indicator bullet, relative to the current step.
    public static int stepDrawable(int stepRes, int bullet) {
        // With current step 2, bullet 2 is on, bullet 3 is off because it lies ahead, and bullet 1
        // is done.
        if (stepRes == bullet) {
            return R.drawable.step_on;
        } else if (stepRes < bullet) {
            return R.drawable.step_off;
        } else {
            return R.drawable.step_done;
        }
    }

    public abstract void onPrimaryAction();

    public abstract void onSecondaryAction();

    @Override
    public int getLayoutId() {
        // Shared by every subclass that does not override it.
        return R.layout.onboarding_fragment;
    }

    public ObservableInt getStep() {
        return step;
    }

    public ObservableField<CharSequence> getDescription() {
        return description;
    }

    public ObservableInt getIllustration() {
        return illustration;
    }

    public ObservableInt getSecondaryButtonVisibility() {
        return secondaryButtonVisibility;
    }

    public ObservableField<String> getTitle() {
        return title;
    }

    public ObservableField<String> getPrimaryButtonText() {
        return primaryButtonText;
    }

    public ObservableField<String> getSecondaryButtonText() {
        return secondaryButtonText;
    }
}
