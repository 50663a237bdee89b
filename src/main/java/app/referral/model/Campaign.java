/*
 * Holds one referral campaign in flat form, built either directly or from the nested
 * CampaignResponse that Gson fills from JSON using the SerializedName keys. The response
 * constructor flattens the limit and reward objects into fields and reduces the applied-rewards
 * array to a count. Both classes compare and hash by every field, so two campaigns are equal only
 * when the id, both limits, the reward count and both reward strings all match.
 */
package app.referral.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type; every field is final and is set once by the main constructor.
 */
public final class Campaign {
    private final String campaignId;
    private final int codeLimit;
    private final int shareLimit;
    /**
     * Number of applied rewards, not the rewards themselves; only the array length survives
     * conversion.
     */
    private final int appliedRewards;
    private final String sourceReward;
    private final String guestReward;

    public Campaign(String id, int codeLimit, int shareLimit, int appliedRewards, String sourceReward, String guestReward) {
        // A null id or reward string throws here, and the message uses the parameter name given.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(sourceReward, "source_reward");
        Intrinsics.checkNotNullParameter(guestReward, "guest_reward");
        this.campaignId = id;
        this.codeLimit = codeLimit;
        this.shareLimit = shareLimit;
        this.appliedRewards = appliedRewards;
        this.sourceReward = sourceReward;
        this.guestReward = guestReward;
    }

    public Campaign(CampaignResponse campaignResponse) {
        // Reads the nested objects directly, so a response without limit, reward or
        // applied_rewards throws NullPointerException here. An empty applied_rewards array gives a
        // count of 0, and three entries give 3.
        this(campaignResponse.getCampaignId(), campaignResponse.getLimit().getCode(), campaignResponse.getLimit().getShare(), campaignResponse.getAppliedRewards().length, campaignResponse.getReward().getSource(), campaignResponse.getReward().getGuest());
    }

    public final int getAppliedRewards() {
        return this.appliedRewards;
    }

    public final int getCodeLimit() {
        return this.codeLimit;
    }

    public final String getGuestReward() {
        return this.guestReward;
    }

    public final String getCampaignId() {
        return this.campaignId;
    }

    public final int getShareLimit() {
        return this.shareLimit;
    }

    public final String getSourceReward() {
        return this.sourceReward;
    }

    /**
     * Compares all six fields: ints by value and strings with a null-tolerant check.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Campaign)) {
            return false;
        }
        Campaign other = (Campaign) o;
        return Intrinsics.areEqual(this.campaignId, other.campaignId) && this.codeLimit == other.codeLimit && this.shareLimit == other.shareLimit && this.appliedRewards == other.appliedRewards && Intrinsics.areEqual(this.sourceReward, other.sourceReward) && Intrinsics.areEqual(this.guestReward, other.guestReward);
    }

    public int hashCode() {
        // Combines field hashes in declaration order with multiplier 31; it dereferences the three
        // strings, which the constructor has already checked for null.
        return (((((((((this.campaignId.hashCode() * 31) + this.codeLimit) * 31) + this.shareLimit) * 31) + this.appliedRewards) * 31) + this.sourceReward.hashCode()) * 31) + this.guestReward.hashCode();
    }

    public String toString() {
        return "Campaign(id=" + this.campaignId + ", codeLimit=" + this.codeLimit + ", shareLimit=" + this.shareLimit + ", appliedRewards=" + this.appliedRewards + ", source_reward=" + this.sourceReward + ", guest_reward=" + this.guestReward + ')';
    }

    /**
     * Gson target for the campaign JSON; keys absent from the input leave the matching fields
     * null.
     */
    public static final class CampaignResponse {
        @SerializedName("campaign_id")
        private String campaignId;
        @SerializedName("campaign_rewards")
        private RewardType reward;
        @SerializedName("applied_rewards")
        private AppliedReward[] appliedRewards;
        @SerializedName("limit")
        private Limit limit;

        public final AppliedReward[] getAppliedRewards() {
            return this.appliedRewards;
        }

        public final String getCampaignId() {
            return this.campaignId;
        }

        public final Limit getLimit() {
            return this.limit;
        }

        public final RewardType getReward() {
            return this.reward;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CampaignResponse)) {
                return false;
            }
            CampaignResponse other = (CampaignResponse) o;
            // Arrays.equals compares applied rewards element by element; plain equals on arrays
            // would match only the same array instance.
            return Intrinsics.areEqual(this.campaignId, other.campaignId) && Arrays.equals(this.appliedRewards, other.appliedRewards) && Intrinsics.areEqual(this.limit, other.limit) && Intrinsics.areEqual(this.reward, other.reward);
        }

        public int hashCode() {
            // Arrays.hashCode keeps the hash consistent with the element-wise equality above.
            return (((((this.campaignId.hashCode() * 31) + Arrays.hashCode(this.appliedRewards)) * 31) + this.limit.hashCode()) * 31) + this.reward.hashCode();
        }

        public String toString() {
            return "Response(campaignId=" + this.campaignId + ", appliedRewards=" + Arrays.toString(this.appliedRewards) + ", limit=" + this.limit + ", reward=" + this.reward + ')';
        }

        /**
         * One applied-reward entry; only its created value is kept, and Campaign uses only how
         * many entries there are.
         */
        public static final class AppliedReward {
            @SerializedName("created")
            private long created;

            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof AppliedReward)) {
                    return false;
                }
                return this.created == ((AppliedReward) o).created;
            }

            public int hashCode() {
                return Long.hashCode(this.created);
            }

            public String toString() {
                return "AppliedRewards(created=" + this.created + ')';
            }
        }

        /**
         * JSON limit object; its code and share values become Campaign's codeLimit and shareLimit.
         */
        public static final class Limit {
            @SerializedName("code_limit")
            private int codeLimit;
            @SerializedName("share_limit")
            private int shareLimit;

            public final int getCode() {
                return this.codeLimit;
            }

            public final int getShare() {
                return this.shareLimit;
            }

            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof Limit)) {
                    return false;
                }
                Limit other = (Limit) o;
                return this.codeLimit == other.codeLimit && this.shareLimit == other.shareLimit;
            }

            public int hashCode() {
                // For example, code 5 and share 2 hash to 5*31+2 = 157.
                return (this.codeLimit * 31) + this.shareLimit;
            }

            public String toString() {
                return "Limit(code=" + this.codeLimit + ", share=" + this.shareLimit + ')';
            }
        }

        /**
         * JSON reward object; source and guest become Campaign's sourceReward and guestReward,
         * which must be non-null when that constructor runs.
         */
        public static final class RewardType {
            @SerializedName("source")
            private String source;
            @SerializedName("guest")
            private String guest;

            public final String getGuest() {
                return this.guest;
            }

            public final String getSource() {
                return this.source;
            }

            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof RewardType)) {
                    return false;
                }
                RewardType other = (RewardType) o;
                return Intrinsics.areEqual(this.source, other.source) && Intrinsics.areEqual(this.guest, other.guest);
            }

            public int hashCode() {
                return (this.source.hashCode() * 31) + this.guest.hashCode();
            }

            public String toString() {
                return "RewardType(source=" + this.source + ", guest=" + this.guest + ')';
            }
        }
    }
}
