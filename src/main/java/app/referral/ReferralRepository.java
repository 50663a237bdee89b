package app.referral;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.campaign.CampaignDao;
import app.referral.model.ReferralOffer;

import com.lantavia.security.referral.data.source.local.ReferralDatabase;

/**
 * The referral program's stored campaigns, links and rewards (ReferralDatabase): the link that is
 * offered now and how many friends joined through a campaign. Made on the main thread.
 */
public final class ReferralRepository {
    private final CampaignDao dao;
    private final LiveData<ReferralOffer> offers;
    private ReferralOffer activeOffer;

    public ReferralRepository(Context context) {
        dao = ReferralDatabase.Companion.getInstance(context).getReferralDao();
        offers = dao.observeAvailableLink();
        offers.observeForever(offer -> activeOffer = offer);
    }

    /** The link offered now; null when no campaign has one left. */
    public ReferralOffer getActiveOffer() {
        return activeOffer;
    }

    public LiveData<ReferralOffer> getOffers() {
        return offers;
    }

    /** How many friends joined through the campaign. */
    public LiveData<Integer> getRewardCount(String campaignId) {
        return dao.observeRewardCount(campaignId);
    }
}
