/*
 * Base for e-mail and leak detail screens. Subclasses fill the plain text fields in their
 * constructors, and user actions and load results leave as integer codes through the result event
 * stream. errorMessage, progressVisibility and contentVisibility are observables for data binding.
 */
package app.accountprivacy;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collection;

import accountprivacy.AccountPrivacyData;
import app.accounts.LeakErrorMapper;
import app.cards3.TextFormatter;
import app.features.Command;
import app.features.FeatureError;
import livedata.EventLiveData;
import common.Preconditions;
import fentarel.ConsumableEvent;

public abstract class BaseEmailViewModel extends ViewModel {

    public abstract void loadData();

    public abstract boolean isActionable();

    /**
     * Clears any shown error and then posts code 4; the secondary click does the same with code 2.
     */
    public void onPrimaryClick() {
        errorMessage.set("");
        result.post(new ConsumableEvent<>(4));
    }

    public void onSecondaryClick() {
        errorMessage.set("");
        result.post(new ConsumableEvent<>(2));
    }

    /**
     * Hides progress and posts code 6 whatever accounts are passed.
     */
    public void onAccountsLoaded(Collection<AccountPrivacyData> accounts) {
        progressVisibility.set(View.GONE);
        result.post(new ConsumableEvent<>(6));
    }

    /**
     * Progress is always hidden, but the message is replaced only when LeakErrorMapper maps the
     * error to a non-null text, so an unmapped error leaves the previous text in place.
     */
    public void onError(FeatureError<? extends Command> error) {
        progressVisibility.set(View.GONE);
        String message = LeakErrorMapper.INSTANCE.getErrorMessage(error);
        if (message != null) {
            errorMessage.set(message);
        }
    }

    public String getDescription() {
        return description;
    }

    public LiveData<ConsumableEvent<Integer>> getResult() {
        return result;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getEmail() {
        return email;
    }

    public ObservableField<String> getErrorMessage() {
        return errorMessage;
    }

    public String getTitle() {
        return title;
    }

    public ObservableInt getContentVisibility() {
        return contentVisibility;
    }

    public ObservableInt getProgressVisibility() {
        return progressVisibility;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected String email;
    private ObservableField<String> errorMessage = new ObservableField<>();
    protected String title;
    /**
     * Progress starts hidden and content starts visible; subclasses switch these while work runs.
     */
    protected ObservableInt progressVisibility = new ObservableInt(View.GONE);
    protected ObservableInt contentVisibility = new ObservableInt(View.VISIBLE);
    protected String description;
    protected TextFormatter stringProvider;
    protected EventLiveData<ConsumableEvent<Integer>> result = new EventLiveData<>();
    protected String secondaryText;
    protected String buttonText;
    protected String subtitle;

    /**
     * Only stringProvider is checked here; email is stored as given.
     */
    public BaseEmailViewModel(final TextFormatter stringProvider, final String email) {
        this.stringProvider = Preconditions.checkNotNull(stringProvider, "StringProvider object can't be null");
        this.email = email;
    }
}
