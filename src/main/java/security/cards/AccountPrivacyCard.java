/*
 * View model for the account-privacy autopilot cards. The card id chooses the hint and footer
 * texts at construction and the action number a primary click posts to the action store. Both
 * click handlers report to analytics under the account_privacy category, with the card id as the
 * label. createFactory delays construction behind a Callable.
 */
package security.cards;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.attrs.AppServices;
import app.cards3.TextFormatter;

import common.Preconditions;
import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

public class AccountPrivacyCard extends AutopilotCardViewModel {
    
    public AccountPrivacyCard(final String cardId, TextFormatter textFormatter,
                               final ActionStore actionStore) {
        
        // The switches below branch on cardId, and a switch on a null String would throw, so the
        // arguments are null-checked before anything else runs.
        super(Preconditions.checkNotNull(cardId), Preconditions.checkNotNull(textFormatter), Preconditions.checkNotNull(actionStore));
        
        setupOverflowMenu();
    }
    
    private void setupOverflowMenu() {
        
        subtitle.set(resourceProvider.getString(R.string.overflow_title));
        dismissVisibility.set(R.drawable.accountprivacy_green);
        
        // An id outside the three listed cases leaves the hint and footer texts unset; only the
        // subtitle and dismiss value are applied.
        switch(cardId) {
            case "CARD_AUTOPILOT_AP_LEAKED":
                hintText.set(resourceProvider.getString(R.string.view_accounts));
                footerText.set(resourceProvider.getString(R.string.autopilot_overflow_description_leaked));
                break;
            
            case "CARD_AUTOPILOT_AP_VALIDATE":
                hintText.set(resourceProvider.getString(R.string.view_accounts));
                footerText.set(resourceProvider.getString(R.string.autopilot_overflow_description_validate));
                break;
            
            case "CARD_AUTOPILOT_AP_ADD_ACCOUNT":
                hintText.set(resourceProvider.getString(R.string.add_account));
                footerText.set(resourceProvider.getString(R.string.autopilot_overflow_description_add_more));
                break;
        }
    }
    
    @Override
    public void onPrimaryClick() {
        // Leaked and validate cards both post action 8, and the add-account card posts 9. Any
        // other id posts nothing but is still tracked as interacted.
        switch(cardId) {
            case "CARD_AUTOPILOT_AP_LEAKED":
                repository.postAction(8);
                break;
            
            case "CARD_AUTOPILOT_AP_VALIDATE":
                repository.postAction(8);
                break;
            
            case "CARD_AUTOPILOT_AP_ADD_ACCOUNT":
                repository.postAction(9);
                break;
        }
        AppServices.getAnalyticsTracker().trackEvent("account_privacy", cardId, "interacted");
    }
    
    @Override
    public void onSecondaryClick() {
        super.onSecondaryClick();
        
        AppServices.getAnalyticsTracker().trackEvent("account_privacy", cardId, "closed");
    }
    
    /**
     * Each call() builds a fresh card from the captured arguments, so the constructor's checks run
     * only when the Callable is invoked.
     */
    public static Callable<AccountPrivacyCard> createFactory(final String cardId, final TextFormatter textFormatter, final ActionStore actionStore) {
        return new Callable<AccountPrivacyCard>() {
            @Override
            public AccountPrivacyCard call() throws Exception {
                return new AccountPrivacyCard(cardId, textFormatter, actionStore);
            }
        };
    }
}
