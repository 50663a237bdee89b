/*
 * Decides when the share and referral cards appear and records when the device first reads as
 * safe, working through the app-wide settings, status provider and card manager. The card methods
 * tell the card manager about a card id by name.
 */
package app.share;

import app.attrs.AppServices;
import app.cards3.CardManager;
import com.lantavia.security.AppConfig;
import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class CardPromoManager {

    public static final CardPromoManager INSTANCE = new CardPromoManager();

    public static final void waitForLevelOne() {
        // The observer removes itself after its first callback whatever the value, so this checks
        // the device state once and marks the device safe only if that value is 1.
        AppServices.getStatusProvider().getDeviceState().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if ((state != null) && (state == 1)) {
                    AppServices.getSettings().markDeviceSafe();
                }

                AppServices.getStatusProvider().getDeviceState().removeObserver(this);
            }
        });
    }

    public final boolean isShareEligible() {
        // Eligible only when the build enables sharing, the session count is at least 3 and the
        // user profile is not restricted.
        return AppConfig.hasShare
                && (AppServices.getSettings().getSessionCount() >= 3 && !AppServices.getUserProfile().isRestricted());
    }

    public final boolean hasReferralCampaign() {
        return AppServices.getSettings().getReferralCampaign() != null;
    }

    public final void dismissShareCard() {
        AppServices.getCardManager().onCardUpdated("CARD_SHARE");
    }

    public final void dismissReferralCard() {
        AppServices.getCardManager().onCardUpdated("CARD_REFERRAL");
    }

    public static final void enableShareCard() {
        // Tells the card manager about the share card when sharing is enabled in settings or the
        // user is eligible, and the card is not hidden; for example, an eligible user whose share
        // card is hidden gets no update.
        if ((AppServices.getSettings().isShareCardEnabled()
                || CardPromoManager.INSTANCE.isShareEligible()) && !AppServices.getCardManager().isHidden("CARD_SHARE")) {
            AppServices.getCardManager().onCardUpdated("CARD_SHARE");
        }
    }

    public static final void setReferralCampaign(String campaignId) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        String savedCampaign = AppServices.getSettings().getReferralCampaign();
        boolean isHidden = AppServices.getCardManager().isHidden("CARD_REFERRAL");

        // Skips the update only when the campaign equals the saved one and the referral card is
        // hidden. Any new id, or the same id while the card is not hidden, is saved, the card is
        // hidden and the list is refreshed.
        if (!(campaignId.equals(savedCampaign) & isHidden)) {
            AppServices.getSettings().setReferralCampaign(campaignId);
            CardManager cardManager = AppServices.getCardManager();
            cardManager.hide("CARD_REFERRAL");
            cardManager.refreshCardList();
        }
    }

    private CardPromoManager() {}
}
