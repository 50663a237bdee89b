/*
 * Base for text-input screens. It tracks the typed text through a TextWatcher, handles the
 * keyboard Done action, and exposes observable text, error, helper and visibility fields plus a
 * result event stream. Subclasses implement onTextEdited and onEditorDone, and the nested factory
 * builds one of three concrete subclasses from a repository, a formatter and an initial text.
 */
package app.accountprivacy;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import accountvalidation.AccountValidationViewModel;
import app.accounts.AccountRepository;
import app.cards3.TextFormatter;
import confirmaccount.ConfirmAccountViewModel;
import leaks.LeakBindingUtils;
import livedata.EventLiveData;
import onboarding.FirstUseViewModel;
import common.Preconditions;
import fentarel.ConsumableEvent;

public abstract class BaseInputViewModel extends ViewModel {

    /**
     * Returns the helperText observable.
     */
    public ObservableField<String> onPrimaryClick() {
        return helperText;
    }

    /**
     * Returns the shared Done-key listener.
     */
    public TextView.OnEditorActionListener onSecondaryClick() {
        return editorActionListener;
    }

    /**
     * Returns the backgroundColor observable.
     */
    public ObservableInt loadData() {
        return backgroundColor;
    }

    public ObservableField<String> getDescription() {
        return description;
    }

    /**
     * Returns title2.
     */
    public String getResult() {
        return title2;
    }

    /**
     * Returns the textColor observable.
     */
    public ObservableInt getButtonText() {
        return textColor;
    }

    /**
     * Returns the observable input filter array.
     */
    public ObservableField<InputFilter[]> getEmail() {
        return inputFilters;
    }

    /**
     * Returns the last text seen by the watcher, or the initial value before any edit.
     */
    public String getErrorMessage() {
        return currentText;
    }

    /**
     * Returns selectionIndex, which stays 0 unless a subclass sets it.
     */
    public int getTitle() {
        return selectionIndex;
    }

    /**
     * Returns clearVisibility, which is GONE by default.
     */
    public ObservableInt getContentVisibility() {
        return clearVisibility;
    }

    /**
     * Returns the watcher that updates currentText and calls onTextEdited.
     */
    public TextWatcher getProgressVisibility() {
        return textWatcher;
    }

    /**
     * Returns maxLength, which is 320 unless a subclass changes it.
     */
    public int getSecondaryText() {
        return maxLength;
    }

    /**
     * Returns the actionText observable.
     */
    public ObservableField<String> getSubtitle() {
        return actionText;
    }

    /**
     * Returns the result event stream that sendDefaultResult posts to.
     */
    public LiveData<ConsumableEvent<LeakBindingUtils.ScanResult2>> isActionable() {
        return resultEvent;
    }


    public ObservableBoolean getEnabled() {
        return enabled;
    }

    public ObservableField<String> getErrorText() {
        return errorText;
    }

    public ObservableInt getErrorVisibility() {
        return errorVisibility;
    }

    public ObservableInt getHelperVisibility() {
        return helperVisibility;
    }

    public static class InputViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private AccountRepository repository;
        private TextFormatter stringProvider;
        private String inputText;

        public InputViewModelFactory(AccountRepository repository, TextFormatter stringProvider, String inputText) {
            this.repository = repository;
            this.stringProvider = stringProvider;
            this.inputText = inputText;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            T model;

            // isAssignableFrom matches the requested class or any supertype of the candidate, and
            // the candidates are checked in this order, so a request for ViewModel.class yields a
            // FirstUseViewModel.
            if (modelClass.isAssignableFrom(FirstUseViewModel.class)) {
                model = (T) new FirstUseViewModel(repository, stringProvider, inputText);
            } else if (modelClass.isAssignableFrom(ConfirmAccountViewModel.class)) {
                model = (T) new ConfirmAccountViewModel(repository, stringProvider, inputText);
            } else if (modelClass.isAssignableFrom(AccountValidationViewModel.class)) {
                model = (T) new AccountValidationViewModel(repository, stringProvider, inputText);
            } else {
                // Any other class fails here, with its canonical name in the message.
                throw new RuntimeException("There is no assignable class for " + modelClass.getCanonicalName());
            }
            return model;
        }
    }

    public ObservableField<String> getText() {
        return text;
    }


    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stored before afterTextChanged runs, so onTextEdited already sees the new text in
            // currentText.
            currentText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            onTextEdited();
        }
    };
    protected abstract void onTextEdited();
    protected AccountRepository repository;
    protected TextFormatter stringProvider;
    protected EventLiveData<ConsumableEvent<LeakBindingUtils.ScanResult2>> resultEvent = new EventLiveData<>();
    protected ObservableField<String> text = new ObservableField<>();
    public ObservableField<String> description = new ObservableField<>();
    protected ObservableField<String> errorText = new ObservableField<>();

    public void sendDefaultResult() {
        // Posts a ScanResult2 built from code 0 alone.
        resultEvent.post(new ConsumableEvent<>(new LeakBindingUtils.ScanResult2(0)));
    }

    protected ObservableInt textColor = new ObservableInt(R.integer.styleable_none_type);

    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is handled and reported as consumed; any other action returns
            // false and keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onEditorDone();
                handled = true;
            }
            return handled;
        }
    };

    public abstract void onEditorDone();

    protected String title2;
    protected ObservableField<String> helperText = new ObservableField<>();
    protected ObservableInt errorVisibility = new ObservableInt(View.VISIBLE);
    protected ObservableBoolean enabled = new ObservableBoolean(true);
    protected ObservableField<String> actionText = new ObservableField<>();
    protected ObservableInt clearVisibility = new ObservableInt(View.GONE);
    protected ObservableInt helperVisibility = new ObservableInt(View.GONE);
    protected int selectionIndex;
    protected int maxLength = 320;
    protected ObservableField<InputFilter[]> inputFilters = new ObservableField<>();
    protected ObservableInt backgroundColor = new ObservableInt(R.color.obsidian40);
    protected String currentText;

    protected BaseInputViewModel(AccountRepository repository, TextFormatter stringProvider, String initialValue) {
        this.repository = Preconditions.checkNotNull(repository, "IRepository object can't be null!!");
        this.stringProvider = Preconditions.checkNotNull(stringProvider, "StringProvider object can't be null!!");
        // Seeds currentText so that getErrorMessage returns the initial value before the watcher
        // fires.
        this.currentText = initialValue;
    }
}
