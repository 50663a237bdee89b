package app.cards3;

import androidx.lifecycle.ViewModel;

import com.chilisecurity.security.R;

import java.util.concurrent.Callable;

import app.attrs.AppServices;
import dashboard.ActionStore;
import dashboard.AutopilotCardViewModel;

/**
 * The autopilot cards of the chat protection and scam alert features, which CardViewModelFactory
 * takes from here: each asks to turn its feature on.
 */
public final class CardModelProvider {

    public Class<? extends ViewModel> getBelbeDexCardClass() {
        return ChatProtectionCard.class;
    }

    public Class<? extends ViewModel> getSaCardClass() {
        return ScamAlertCard.class;
    }

    public Callable<? extends ViewModel> createBelbeDexCard(String cardId, TextFormatter formatter, ActionStore actions) {
        return () -> new ChatProtectionCard(cardId, formatter, actions);
    }

    public Callable<? extends ViewModel> createSaCard(String cardId, TextFormatter formatter, ActionStore actions) {
        return () -> new ScamAlertCard(cardId, formatter, actions);
    }

    /** A feature's card: its action opens the feature's screen (DashboardCardFragment). */
    abstract static class FeatureCard extends AutopilotCardViewModel {
        private final String feature;
        private final int action;

        FeatureCard(String cardId, TextFormatter formatter, ActionStore actions, String feature, int action,
                    int title, int description) {
            super(cardId, formatter, actions);
            this.feature = feature;
            this.action = action;
            subtitle.set(resourceProvider.getString(title));
            footerText.set(resourceProvider.getString(description));
            hintText.set(resourceProvider.getString(R.string.onboarding_text_button_activate));
        }

        @Override
        public void onPrimaryClick() {
            repository.postAction(action);
            AppServices.getAnalyticsTracker().trackEvent(feature, cardId, "interacted");
        }

        @Override
        public void onSecondaryClick() {
            super.onSecondaryClick();
            AppServices.getAnalyticsTracker().trackEvent(feature, cardId, "closed");
        }
    }

    static final class ChatProtectionCard extends FeatureCard {
        ChatProtectionCard(String cardId, TextFormatter formatter, ActionStore actions) {
            super(cardId, formatter, actions, "chat_protection", 11, R.string.autopilot_chat_protection_title,
                    R.string.autopilot_chat_protection_description);
            dismissVisibility.set(R.drawable.chatprotection_green);
        }
    }

    static final class ScamAlertCard extends FeatureCard {
        ScamAlertCard(String cardId, TextFormatter formatter, ActionStore actions) {
            super(cardId, formatter, actions, "scam_alert", 10, R.string.autopilot_scam_alert_title,
                    R.string.autopilot_scam_alert_description);
            dismissVisibility.set(R.drawable.scamalert_green);
        }
    }
}
