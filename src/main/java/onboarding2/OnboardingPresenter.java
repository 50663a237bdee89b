package onboarding2;

import android.view.View;

import androidx.databinding.j_2;
import androidx.databinding.l_2;

import com.chilisecurity.security.R;

import app.cards3.TextFormatter;

import onboarding.OnboardingPage;

/**
 * Base for onboarding pages. Subclasses fill these holders in bind, and the page reads them
 * through the getters.
 */
public abstract class OnboardingPresenter<T> extends OnboardingPage<T> {

    protected TextFormatter resourceProvider;
    protected l_2 step = new l_2();
    protected j_2<CharSequence> description = new j_2<>();
    protected j_2<String> title = new j_2<>();
    protected j_2<String> secondaryButtonText = new j_2<>();
    protected j_2<String> primaryButtonText = new j_2<>();
    /**
     * The secondary button starts visible. Pages that must hide it set GONE themselves.
     */
    protected l_2 secondaryButtonVisibility = new l_2(View.VISIBLE);
    protected l_2 illustration = new l_2();

    // Drawable for a step indicator bullet, relative to the current step.
    public static int stepDrawable(int stepRes, int bullet) {
        // Example with current step 2: bullet 1 gives step_done, bullet 2 gives step_on and bullet
        // 3 gives step_off.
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
        return R.layout.onboarding_fragment;
    }

    public l_2 getStep() {
        return step;
    }

    public j_2<CharSequence> getDescription() {
        return description;
    }

    public l_2 getIllustration() {
        return illustration;
    }

    public l_2 getSecondaryButtonVisibility() {
        return secondaryButtonVisibility;
    }

    public j_2<String> getTitle() {
        return title;
    }

    public j_2<String> getPrimaryButtonText() {
        return primaryButtonText;
    }

    public j_2<String> getSecondaryButtonText() {
        return secondaryButtonText;
    }
}
