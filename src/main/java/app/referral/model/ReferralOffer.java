package app.referral.model;

/**
 * A referral link of a campaign: the link to share and the referral code it carries.
 */
public final class ReferralOffer {
    private final String url;
    private final String campaignId;
    private final String code;

    public ReferralOffer(String url, String campaignId, String code) {
        this.url = url;
        this.campaignId = campaignId;
        this.code = code;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getCampaignId() {
        return this.campaignId;
    }

    public final String getCode() {
        return this.code;
    }
}
