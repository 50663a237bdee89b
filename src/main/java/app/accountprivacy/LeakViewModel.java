/*
 * Detail view model for one PrivacyLeak. Its texts come from string resources, with the
 * description formatted around the leak's app name, and the leak's package name fills the base
 * email field. It loads nothing, is never actionable, and its clicks post their own codes.
 */
package app.accountprivacy;

import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import accountprivacy.PrivacyLeak;
import app.cards3.TextFormatter;
import fentarel.ConsumableEvent;

public class LeakViewModel extends BaseEmailViewModel {

    /**
     * Ignores the requested class and always builds a LeakViewModel from the stored formatter and
     * leak.
     */
    public static class LeakViewModelFactory extends ViewModelProvider.NewInstanceFactory
    {
        private PrivacyLeak leak;
        private TextFormatter stringProvider;

        public LeakViewModelFactory(TextFormatter stringProvider, PrivacyLeak leak)
        {
            this.leak = leak;
            this.stringProvider = stringProvider;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new LeakViewModel(stringProvider, leak);
        }
    }

    public LeakViewModel(final TextFormatter stringProvider, final PrivacyLeak leak) {
        super(stringProvider, leak.getPackageName());
        buttonText = stringProvider.getString(R.string.account_privacy_solve_leak_content);
        secondaryText = stringProvider.getString(R.string.secured);
        description = stringProvider.format(R.string.ap_leak_description, leak.getAppName());
        subtitle = stringProvider.getString(R.string.account_privacy_solve_leak_title);
        title = stringProvider.getString(R.string.btn_text_nn);
    }

    @Override
    public void loadData() {

    }

    /**
     * Posts code 3 and then shows progress; unlike the base version it leaves the error message as
     * it is.
     */
    @Override
    public void onSecondaryClick() {
        result.post(new ConsumableEvent<>(3));
        progressVisibility.set(View.VISIBLE);
    }

    /**
     * Posts code 0 without clearing the error message.
     */
    @Override
    public void onPrimaryClick() {
        result.post(new ConsumableEvent<>(0));
    }

    @Override
    public boolean isActionable() {
        return false;
    }
}
