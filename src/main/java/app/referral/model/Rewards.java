/*
 * Turns an array of referral responses into per-referral counts. RewardsMapper.groupRewards
 * buckets the responses by their campaign and referral id pair. It then builds one Rewards per
 * bucket, with the bucket size as the count. Rewards and ReferralResponse both compare by all
 * their fields.
 */
package app.referral.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Rewards {
    /**
     * Shared stateless mapper; the marker constructor only delegates to the private no-argument
     * one.
     */
    public static final RewardsMapper mapper = new RewardsMapper(null);
    private final String campaignId;
    private final String referralId;
    /**
     * Number of responses that shared this campaign and referral pair.
     */
    private final int count;

    public Rewards(final String campaignId, final String referralId, final int count) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Intrinsics.checkNotNullParameter(referralId, "referralId");
        this.campaignId = campaignId;
        this.referralId = referralId;
        this.count = count;
    }

    /**
     * Takes the ids from the response and the count from the caller; a response with a null id
     * throws here.
     */
    public Rewards(final ReferralResponse referralResponse, final int count) {
        this(referralResponse.getCampaignId(), referralResponse.getReferralId(), count);
    }

    public final String getCampaignId() {
        return this.campaignId;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getReferralId() {
        return this.referralId;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Rewards)) {
            return false;
        }
        final Rewards rewards = (Rewards)o;
        return Intrinsics.areEqual(this.campaignId, rewards.campaignId) && Intrinsics.areEqual(this.referralId, rewards.referralId) && this.count == rewards.count;
    }

    @Override
    public int hashCode() {
        return (this.campaignId.hashCode() * 31 + this.referralId.hashCode()) * 31 + this.count;
    }

    public String toString() {
        return "Rewards(campaignId=" + this.campaignId + ", referralId=" + this.referralId + ", count=" + this.count + ')';
    }

    public static final class RewardsMapper {
        // Groups responses by campaign and referral id; each group yields its last response and its size.
        public final List<Rewards> groupRewards(final ReferralResponse[] response) {
            Intrinsics.checkNotNullParameter(response, "response");
            // LinkedHashMap keeps groups in the order their pair first appears, so the output
            // order follows the input order.
            final LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (int length = response.length, i = 0; i < length; ++i) {
                final ReferralResponse referralResponse = response[i];
                // A two-element list compares by content, so separate responses with equal ids
                // land in one group. For example, (A,r1), (B,r2), (A,r1) gives group (A,r1) with 2
                // entries and group (B,r2) with 1.
                final List key = CollectionsKt.listOf(new String[]{referralResponse.getCampaignId(), referralResponse.getReferralId()});
                Object group;
                if ((group = linkedHashMap.get(key)) == null) {
                    group = new ArrayList<Object>();
                    linkedHashMap.put(key, group);
                }
                ((List<ReferralResponse>)group).add(referralResponse);
            }
            // Continuing the example, the result is Rewards(A,r1,2) followed by Rewards(B,r2,1);
            // an empty array gives an empty list.
            final ArrayList<Rewards> list = new ArrayList<Rewards>(linkedHashMap.size());
            final Iterator<Map.Entry<Object, List<ReferralResponse>>> iterator = (Iterator<Map.Entry<Object, List<ReferralResponse>>>)linkedHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<Object, List<ReferralResponse>> entry = iterator.next();
                // Every response in a group has the same ids, so the last one serves only to
                // supply them.
                list.add(new Rewards((ReferralResponse) CollectionsKt.last(entry.getValue()), entry.getValue().size()));
            }
            return list;
        }

        private RewardsMapper() {
        }

        public RewardsMapper(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Gson target for one referral entry; absent keys leave fields null, and a null id then makes
     * hashCode and the Rewards constructor throw.
     */
    public static final class ReferralResponse {
        @SerializedName("campaign_id")
        private String campaignId;
        @SerializedName("referral_id")
        private String referralId;

        public final String getCampaignId() {
            return this.campaignId;
        }

        public final String getReferralId() {
            return this.referralId;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ReferralResponse)) {
                return false;
            }
            ReferralResponse other = (ReferralResponse) o;
            // Compares both ids with a null-tolerant check, referral id first.
            return Intrinsics.areEqual(this.referralId, other.referralId) && Intrinsics.areEqual(this.campaignId, other.campaignId);
        }

        public int hashCode() {
            return (this.referralId.hashCode() * 31) + this.campaignId.hashCode();
        }

        public String toString() {
            return "Response(referralId=" + this.referralId + ", campaignId=" + this.campaignId + ')';
        }
    }
}
