package accountvalidation;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import app.features.Command;
import app.features.FeatureError;
import app.accountprivacy.BaseInputViewModel;
import app.accounts.AccountRepository;
import app.accounts.AccountsManager;
import app.accounts.LeakErrorMapper;
import app.attrs.AppServices;
import app.cards3.TextFormatter;
import accountprivacy.AccountPrivacyData;
import input.InputFilters;
import results.Results;
import fentarel.ConsumableEvent;

import com.lantavia.security.material.EditTextWithButton;
import com.chilisecurity.security.R;

import java.util.Collection;
import java.util.List;

/**
 * Screen for entering the validation code sent to an email account.
 */
public class AccountValidationViewModel extends BaseInputViewModel {

    private String enteredText;

    public AccountValidationViewModel(AccountRepository accountRepository, TextFormatter stringProvider, String emailAccount) {
        super(accountRepository, stringProvider, null);
        // enteredText is the email account. The typed code is in currentText.
        this.enteredText = emailAccount;

        text.g(stringProvider.getString(R.string.validate_account));
        helperText.g(stringProvider.format(R.string.ap_validate_account_dialog_description, enteredText));
        errorText.g(stringProvider.getString(R.string.validate));
        actionText.g(stringProvider.getString(R.string.btn_text_nn));

        description2.g(stringProvider.getString(R.string.ap_validation_account_tip));
        clearVisibility.g(View.VISIBLE);
        title2 = stringProvider.getString(R.string.validation_code);
        selectionIndex = 4272;
        // The code is capped at 6 characters.
        maxLength = 6;
        inputFilters.g(new InputFilter[]{new InputFilters.AlphanumericFilter()});

        // Submitting stays disabled until onTextEdited sees at least 4 characters.
        enabled.g(false);
    }

    @Override
    public void onEditorDone(){
        helperVisibility.g(View.VISIBLE);

        // On success the chain runs confirmCode, then requestSync, then fetchAccountList, then
        // onAccountsLoaded. A failure at any step goes to showError.
        AccountsManager.instance.confirmCode( enteredText, currentText,
                //on success
                () -> {
                    checkValidation();
                    return mj.r_2.a;
                },
                //on error
                (f) -> {
                    showError(f);
                    return mj.r_2.a;
                }
        );
    }

    @Override
    protected void onTextEdited() {
        description2.g(stringProvider.getString(R.string.ap_validation_account_tip));
        backgroundColor.g(R.color.obsidian40);
        // Editing clears the red background and the error text left by showError. Between 4 and 6
        // characters enables submitting.
        enabled.g(currentText.length() >= 4);
    }

    public void onAccountsLoaded(List<AccountPrivacyData> data) {

        // The manager is reset before updateAccounts so that it holds only the new list.
        // Publishing and reloading happen before success is signalled.
        AccountsManager instance = AccountsManager.instance;
        instance.persistAccounts(data);
        AppServices.getSettings().setAccountsSyncTime(jl.c_2.b());
        AppServices.getAccountPrivacyManager().reset();
        AppServices.getAccountPrivacyManager().updateAccounts(data);
        instance.publishAccounts(repository.getAccounts());
        instance.loadFromStorage();
        onValidationSucceeded(repository.getAccounts());
    }


    public void onValidationSucceeded(Collection<AccountPrivacyData> accounts) {
        resultEvent.o(new ConsumableEvent<>(new Results.ScanResult<>(5)));
        helperVisibility.g(View.GONE);
    }

    public void showError(FeatureError<? extends Command> error ) {
        helperVisibility.g(View.GONE);
        backgroundColor.g(R.color.pastel_red);

        String translated = LeakErrorMapper.instance.getErrorMessage(error);

        // When the mapper returns null, only the helper is hidden and the background turns red.
        // The description keeps its previous text.
        if (translated != null) {
            description2.g(translated);
            if (
                    (error instanceof FeatureError.ActionError)
                            && ((FeatureError.ActionError) (error)).getName() instanceof Command.StopCommand
            ) {
                // Only a failed StopCommand action also changes the text colour.
                textColor.g(R.integer.styleable_text_type);
            }
        }
    }

    void   submitCode( EditText input){
        helperVisibility.g(View.VISIBLE);
        // Clears a text colour that showError may have set earlier.
        textColor.g(R.integer.styleable_none_type);
        AccountsManager.instance.requestCode( enteredText,
                () -> {
                    hideProgress();
                    return mj.r_2.a;
                },
                (f) -> {
                    showError(f);
                    return mj.r_2.a;
                }
        );
        // The field is cleared as soon as the request is sent, not when its result arrives.
        input.setText("");
    }

    /**
     * The cast requires baseModel to be an AccountValidationViewModel. Any other model throws
     * ClassCastException on click.
     */
    private static void submitCodeFromButton(BaseInputViewModel base, EditTextWithButton input, View v) {
        ( (AccountValidationViewModel) base).submitCode(input);
    }

    public static void bindClickListener(EditTextWithButton editText, BaseInputViewModel baseModel) {
        editText.setOnClickButtonListener(v -> submitCodeFromButton(baseModel, editText, v) );
    }

    public void loadAccounts(){
        AccountsManager.instance.fetchAccountList(
                //on success
                (data) -> {
                    onAccountsLoaded(data);
                    return mj.r_2.a;
                },
                //on error
                (f) -> {
                    showError(f);
                    return mj.r_2.a;
                },
                () -> {
                    return mj.r_2.a;
                }
        );
    }

    public void checkValidation(){
        AccountsManager.instance.requestSync( false,
                //on success
                () -> {
                    loadAccounts();
                    return mj.r_2.a;
                },
                //on error
                (f) -> {
                    showError(f);
                    return mj.r_2.a;
                }
        );
    }

    public void hideProgress(){
        helperVisibility.g(View.GONE);
    }
}
