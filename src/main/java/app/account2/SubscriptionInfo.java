/*
 * Immutable snapshot of one app's subscription as read from the subscription manager. It holds
 * identifiers, plan text, slot and day counts, expiry and update times, nested level and billing
 * values, and the feature list. SubscriptionManager.getSubscriptionInfo builds it field by field,
 * and handleSubscriptionResponse returns it as the Success payload after an active status.
 * Equality, hashing and the text form cover all twenty-one fields, so two snapshots match only if
 * every value matches, including the nested AppParams, Metadata and feature list. Eight fields
 * have getters.
 */
package app.account2;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionInfo {
    private final String serviceId;
    private final String bundleId;
    private final String appId;
    /**
     * Filled from the manager's friendly name for the app.
     */
    private final String bundleName;
    private final String type;
    private final String planName;
    private final String lifecycle;
    private final String commercialId;
    /**
     * The four counts below come from getActiveSlots, getSlots, getCountable and getDeviceCount,
     * in that order.
     */
    private final int activeSlots;
    private final int totalSlots;
    private final int countable;
    private final int totalDevices;
    /**
     * daysLeft and daysTotal come from getRemainingDays and getValidityDays.
     */
    private final int daysLeft;
    private final int daysTotal;
    /**
     * expiryDate is a Date reference and may be null, while endDate and lastUpdate are longs
     * compared with != in equals.
     */
    private final Date expiryDate;
    private final long endDate;
    private final long lastUpdate;
    /**
     * Wraps the manager's level value for this app.
     */
    private final AppParams appParams;
    /**
     * Groups billing cycle, billing date and the auto-renew flag.
     */
    private final Metadata metadata;
    /**
     * Feature names as returned by the manager, which may be null here;
     * SubscriptionManager.getFeatures instead substitutes an empty list.
     */
    private final List<String> features;
    private final int subsVersions;

    /**
     * Stores every argument as given with no null checks, so any reference field may be null; the
     * feature list is held by reference.
     */
    public SubscriptionInfo(String serviceId, String bundleId, String appId, String bundleName, String type, String planName, String lifecycle, String commercialId, int activeSlots, int totalSlots, int countable, int totalDevices, int daysLeft, int daysTotal, Date expiryDate, long endDate, long lastUpdate, AppParams appParams, Metadata metadata, List<String> features, int subsVersions) {
        this.serviceId = serviceId;
        this.bundleId = bundleId;
        this.appId = appId;
        this.bundleName = bundleName;
        this.type = type;
        this.planName = planName;
        this.lifecycle = lifecycle;
        this.commercialId = commercialId;
        this.activeSlots = activeSlots;
        this.totalSlots = totalSlots;
        this.countable = countable;
        this.totalDevices = totalDevices;
        this.daysLeft = daysLeft;
        this.daysTotal = daysTotal;
        this.expiryDate = expiryDate;
        this.endDate = endDate;
        this.lastUpdate = lastUpdate;
        this.appParams = appParams;
        this.metadata = metadata;
        this.features = features;
        this.subsVersions = subsVersions;
    }

    public final AppParams getAppParams() {
        return this.appParams;
    }

    public final String getBundleId() {
        return this.bundleId;
    }

    public final String getBundleName() {
        return this.bundleName;
    }

    public final String getCommercialId() {
        return this.commercialId;
    }

    public final int getDaysLeft() {
        return this.daysLeft;
    }

    public final String getLifecycle() {
        return this.lifecycle;
    }

    public final String getPlanName() {
        return this.planName;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Compares fields in declaration order, using null-safe equality for references and == for
     * primitives, and returns false at the first difference.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubscriptionInfo)) {
            return false;
        }
        SubscriptionInfo subscriptionInfo = (SubscriptionInfo) obj;
        if (!Intrinsics.areEqual(this.serviceId, subscriptionInfo.serviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bundleId, subscriptionInfo.bundleId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appId, subscriptionInfo.appId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bundleName, subscriptionInfo.bundleName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, subscriptionInfo.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.planName, subscriptionInfo.planName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lifecycle, subscriptionInfo.lifecycle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.commercialId, subscriptionInfo.commercialId)) {
            return false;
        }
        if (this.activeSlots != subscriptionInfo.activeSlots) {
            return false;
        }
        if (this.totalSlots != subscriptionInfo.totalSlots) {
            return false;
        }
        if (this.countable != subscriptionInfo.countable) {
            return false;
        }
        if (this.totalDevices != subscriptionInfo.totalDevices) {
            return false;
        }
        if (this.daysLeft != subscriptionInfo.daysLeft) {
            return false;
        }
        if (this.daysTotal != subscriptionInfo.daysTotal) {
            return false;
        }
        // Date equality compares the millisecond instant.
        if (!Intrinsics.areEqual(this.expiryDate, subscriptionInfo.expiryDate)) {
            return false;
        }
        if (this.endDate != subscriptionInfo.endDate) {
            return false;
        }
        if (this.lastUpdate != subscriptionInfo.lastUpdate) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appParams, subscriptionInfo.appParams)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.metadata, subscriptionInfo.metadata)) {
            return false;
        }
        // List equality is element-wise and order-sensitive, so the same features in a different
        // order make two snapshots unequal.
        if (!Intrinsics.areEqual(this.features, subscriptionInfo.features)) {
            return false;
        }
        return this.subsVersions == subscriptionInfo.subsVersions;
    }

    /**
     * Each step multiplies the running total by 31 and adds the next field's hash, with null
     * references contributing 0. Because it uses the same fields as equals, equal snapshots get
     * equal hashes.
     */
    public int hashCode() {
        String serviceId = this.serviceId;
        int serviceIdHash = serviceId == null ? 0 : serviceId.hashCode();
        // Example: a null serviceId and a null bundleId give 0 * 31 + 0 = 0 before the appId step.
        int withServiceId = serviceIdHash * 31;
        String bundleId = this.bundleId;
        int bundleIdHash = bundleId == null ? 0 : bundleId.hashCode();
        int withBundleId = (withServiceId + bundleIdHash) * 31;
        String appId = this.appId;
        int appIdHash = appId == null ? 0 : appId.hashCode();
        int withAppId = (withBundleId + appIdHash) * 31;
        String bundleName = this.bundleName;
        int bundleNameHash = bundleName == null ? 0 : bundleName.hashCode();
        int withBundleName = (withAppId + bundleNameHash) * 31;
        String type = this.type;
        int typeHash = type == null ? 0 : type.hashCode();
        int withType = (withBundleName + typeHash) * 31;
        String planName = this.planName;
        int planNameHash = planName == null ? 0 : planName.hashCode();
        int withPlanName = (withType + planNameHash) * 31;
        String lifecycle = this.lifecycle;
        int lifecycleHash = lifecycle == null ? 0 : lifecycle.hashCode();
        int withLifecycle = (withPlanName + lifecycleHash) * 31;
        String commercialId = this.commercialId;
        // The commercialId hash is added to the lifecycle total, and the six int counts are then
        // folded in as raw values. Example: with all earlier parts 0 and activeSlots 2, the total
        // is 2 after activeSlots and 62 after a totalSlots of 0.
        int withCounts = ((((((((commercialId != null ? commercialId.hashCode() : 0) + withLifecycle) * 31 + this.activeSlots) * 31 + this.totalSlots) * 31 + this.countable) * 31 + this.totalDevices) * 31 + this.daysLeft) * 31 + this.daysTotal) * 31;
        Date expiryDate = this.expiryDate;
        int expiryDateHash = expiryDate == null ? 0 : expiryDate.hashCode();
        // Long.hashCode XORs the upper and lower 32 bits of endDate and lastUpdate; for example,
        // 0L hashes to 0.
        int withDates = (((((withCounts + expiryDateHash) * 31) + Long.hashCode(this.endDate)) * 31) + Long.hashCode(this.lastUpdate)) * 31;
        AppParams appParams = this.appParams;
        int appParamsHash = appParams == null ? 0 : appParams.hashCode();
        int withAppParams = (withDates + appParamsHash) * 31;
        Metadata metadata = this.metadata;
        int metadataHash = metadata == null ? 0 : metadata.hashCode();
        int withMetadata = (withAppParams + metadataHash) * 31;
        List<String> features = this.features;
        // The int arithmetic may wrap past Integer.MAX_VALUE; that changes only the value, not the
        // agreement with equals.
        return ((withMetadata + (features != null ? features.hashCode() : 0)) * 31) + this.subsVersions;
    }

    /**
     * Prints every field, with nested values shown through their own toString, e.g. appParams as
     * AppParams(level=...).
     */
    public String toString() {
        return "SubscriptionInfo(serviceId=" + this.serviceId + ", bundleId=" + this.bundleId + ", appId=" + this.appId + ", bundleName=" + this.bundleName + ", type=" + this.type + ", planName=" + this.planName + ", lifecycle=" + this.lifecycle + ", commercialId=" + this.commercialId + ", activeSlots=" + this.activeSlots + ", totalSlots=" + this.totalSlots + ", countable=" + this.countable + ", totalDevices=" + this.totalDevices + ", daysLeft=" + this.daysLeft + ", daysTotal=" + this.daysTotal + ", expiryDate=" + this.expiryDate + ", endDate=" + this.endDate + ", lastUpdate=" + this.lastUpdate + ", appParams=" + this.appParams + ", metadata=" + this.metadata + ", features=" + this.features + ", subsVersions=" + this.subsVersions + ")";
    }
}
