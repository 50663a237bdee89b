package app.campaign;

import androidx.lifecycle.LiveData;

import app.referral.model.Campaign;
import app.referral.model.ReferralOffer;
import app.referral.model.Rewards;

import java.util.ArrayList;
import java.util.List;

public interface CampaignDao {

    LiveData<ReferralOffer> observeAvailableLink();

    ReferralOffer getAvailableLink();

    void insertLinks(List<ReferralOffer> rewards);

    /**
     * Updates the links that already exist. The update runs in a single transaction, so if it
     * fails midway the stored links stay unchanged.
     *
     * @param links new links to be saved in DB.
     */
    void replaceLinks(List<ReferralOffer> links);

    void insertCampaigns(List<Campaign> campaigns);

    void updateCampaigns(List<Campaign> campaigns);

    void insertRewards(List<Rewards> rewards);

    void updateRewards(List<Rewards> rewards);

    int getRewardCount(String campaignId);

    LiveData<Integer> observeRewardCount(String campaignId);

    /**
     * Removes the campaigns missing from the given list, then updates and inserts the given ones.
     */
    default void insertActiveCampaigns(List<Campaign> campaigns) {
        List<String> campaignIds = new ArrayList<>(campaigns.size());

        for (Campaign campaign : campaigns) {
            campaignIds.add(campaign.getCampaignId());
        }

        // Deleting first drops campaigns that are absent from the list. Then the update changes
        // rows that already exist, and the implementation's INSERT OR IGNORE adds only the missing
        // ones.
        deleteCampaignsNotIn(campaignIds);
        updateCampaigns(campaigns);
        insertCampaigns(campaigns);
    }

    default void insertActiveLinks(List<ReferralOffer> links) {
        // Links whose campaign is not stored are dropped, so campaigns must be saved before their
        // links.
        List<String> mCampaignIds = getCampaignIds();
        List<ReferralOffer> linksToPersist = new ArrayList<>();

        for (ReferralOffer link : links) {
            if (mCampaignIds.contains(link.getCampaignId())) {
                linksToPersist.add(link);
            }
        }

        replaceLinks(linksToPersist);
        insertLinks(linksToPersist);
    }

    default void insertActiveRewards(List<Rewards> rewards) {
        // Same filter as for links: rewards for campaigns that are not stored are discarded
        // without notice.
        List<String> mCampaignIds = getCampaignIds();
        List<Rewards> rewardsToPersist = new ArrayList<>();

        for (Rewards reward : rewards) {
            if (mCampaignIds.contains(reward.getCampaignId())) {
                rewardsToPersist.add(reward);
            }
        }

        updateRewards(rewardsToPersist);
        insertRewards(rewardsToPersist);
    }


    List<String> getCampaignIds();

    void deleteAllCampaigns();

    void deleteCampaignsNotIn(List<String> campaignIds);
}
