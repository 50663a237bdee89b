/*
 * Holds one app's subscription record, read from JSON through JsonMapper using the @SerializedName
 * keys. From it the class works out remaining days, total days, device count, end date and expiry.
 * parseJson refreshes this same instance by copying each field from a newly parsed object, and
 * every getter and copyFrom is synchronized on it. Numeric fields start at INTEGER_ERROR, which
 * marks unknown values. getExpiry and getEndDate may write INTEGER_INFINITY into their field when
 * the life cycle is recurrent.
 */
package com.bd.android.connect.subscriptions;

import static com.bd.android.connect.subscriptions.SubscriptionManager.INTEGER_ERROR;
import static com.bd.android.connect.subscriptions.SubscriptionManager.INTEGER_INFINITY;

import com.bd.android.shared.BDUtils;
import com.google.gson.annotations.SerializedName;

import app.settings.JsonMapper;
import time.Clock;

import java.util.List;
import java.util.concurrent.TimeUnit;

class Subscription {

    @SerializedName(value = "app_id")
    private String appId;

    /**
     * Copies each serialized field by plain assignment, so lists and nested objects are shared
     * with the source. A new field must be added here, or parseJson will drop it.
     */
    private synchronized void copyFrom(Subscription o) {
        bundleId = o.bundleId;
        planName = o.planName;
        bundleFriendlyName = o.bundleFriendlyName;
        commercialId = o.commercialId;
        devices = o.devices;
        activeDevices = o.activeDevices;
        expiry = o.expiry;
        serverTime = o.serverTime;
        lastUpdate = o.lastUpdate;
        lifeCycle = o.lifeCycle;
        status = o.status;
        type = o.type;
        appParams = o.appParams;
        metadata = o.metadata;
        appId = o.appId;
        validity = o.validity;
        serviceId = o.serviceId;
        countable = o.countable;
        activeSlots = o.activeSlots;
        slots = o.slots;
        endDate = o.endDate;
        subsVersion = o.subsVersion;
    }


    @SerializedName(value = "type")
    private String type = null;


    @SerializedName(value = "bundle_id")
    private String bundleId = null;


    @SerializedName(value = "plan_name")
    private String planName = null;


    @SerializedName(value = "bundle_friendly_name")
    private String bundleFriendlyName = null;


    @SerializedName(value = "commercial_id")
    private String commercialId = null;


    /**
     * Validity is in seconds; getTotalDays converts it to milliseconds.
     */
    @SerializedName(value = "validity")
    private long validity = INTEGER_ERROR;


    @SerializedName(value = "app_params")
    private AppParams2 appParams = null;


    @SerializedName(value = "metadata")
    private Metadata metadata = null;


    /**
     * Expiry is in seconds, like server_time. getRemainingDays converts both to milliseconds.
     */
    @SerializedName(value = "expiry")
    private long expiry = INTEGER_ERROR;


    @SerializedName(value = "last_update")
    private long lastUpdate = INTEGER_ERROR;

    @SerializedName(value = "life_cycle")
    private String lifeCycle = null;


    @SerializedName(value = "devices")
    private int devices = INTEGER_ERROR;


    @SerializedName(value = "active_devices")
    private int activeDevices = INTEGER_ERROR;


    @SerializedName(value = "server_time")
    private long serverTime = INTEGER_ERROR;


    @SerializedName(value = "status")
    private int status = INTEGER_ERROR;


    @SerializedName(value = "service_id")
    private String serviceId = null;


    @SerializedName(value = "countable")
    private int countable = INTEGER_ERROR;


    @SerializedName(value = "active_slots")
    private int activeSlots = INTEGER_ERROR;


    @SerializedName(value = "slots")
    private int slots = INTEGER_ERROR;


    @SerializedName(value = "end_date")
    private long endDate = INTEGER_ERROR;


    /**
     * Defaults to 3 when the JSON has no subs_version. A value of 4 (enterprise) switches expiry
     * to the end date and the device count to slots.
     */
    @SerializedName(value = "subs_version")
    private int subsVersion = 3;


    synchronized int getActiveSlots() {
        return activeSlots;
    }


    synchronized AppParams2 getAppParams() {
        return appParams;
    }


    synchronized String getFriendlyName() {
        return bundleFriendlyName;
    }


    synchronized String getBundleId() {
        return bundleId;
    }


    synchronized String getCommercialId() {
        return commercialId;
    }


    synchronized int getCountable() {
        return countable;
    }


    /**
     * Returns the INTEGER_ERROR and INTEGER_INFINITY sentinels unchanged. Otherwise it rounds the
     * time left up to whole days. For example, expiry 1,000,000 s and server time 950,000 s leave
     * 50,000,000 ms, about 0.58 days, which gives 1. Being 12 hours past expiry gives 0, and 36
     * hours past gives -1.
     */
    public synchronized int getRemainingDays() {
        if (getExpiry() == INTEGER_ERROR || getExpiry() == INTEGER_INFINITY) {
            return (int) getExpiry();
        }

        long expiryTimestamp = TimeUnit.SECONDS.toMillis(getExpiry());

        long currentTimestamp;
        if (BDUtils.isLogEnabled()) {
            // with verbose logging enabled the local clock is used instead of the server time
            currentTimestamp = Clock.now();
        } else {
            currentTimestamp = TimeUnit.SECONDS.toMillis(getServerTime());
        }

        // A zero expiry or zero current time is treated as unknown.
        if (expiryTimestamp == 0 || currentTimestamp == 0) {
            return INTEGER_ERROR;
        }

        // 8.64E7 ms in a day
        return (int) Math.ceil((float) (expiryTimestamp - currentTimestamp) / 8.64E7F);
    }

    /**
     * Rounds validity up to whole days. For example, 2,592,000 s gives 30.
     */
    synchronized int getTotalDays() {
        return (int) Math.ceil((float) TimeUnit.SECONDS.toMillis(getValidity()) / 8.64E7F);
    }


    /**
     * Enterprise subscriptions count devices by slots, and older versions use the devices field.
     */
    public synchronized int getDeviceCount() {
        if (getSubsVersion() == SubscriptionManager.SUBS_VERSION_ENTERPRISE) {
            return getSlots();
        }
        return devices;
    }

    /**
     * Tries three sources in order: an explicit end_date, then the billing date when auto_renew is
     * true, then INTEGER_INFINITY for a recurrent life cycle. The result is stored in endDate, so
     * later calls return it directly until the next parseJson.
     */
    public synchronized long getEndDate() {
        if (endDate == INTEGER_ERROR) {
            if (metadata != null && metadata.autoRenew != null && metadata.autoRenew) {
                endDate = metadata.billingDate;
            }
        }
        if (endDate == INTEGER_ERROR && SubscriptionManager.SUBS_LIFE_CYCLE_RECURRENT.equals(getLifeCycle())) {
            endDate = INTEGER_INFINITY;
        }
        return endDate;
    }

    /**
     * Returns the expiry timestamp (seconds) of the subscription.
     * When is Enterprise version (4) uses end date parameter from Subscription
     * When is old version (3)
     * First : uses expiry date from json if exists, else
     * Second : check if is 'recurrent' (auto renewal), return Integer.MAX_VALUE
     */
    synchronized long getExpiry() {
        if (getSubsVersion() == SubscriptionManager.SUBS_VERSION_ENTERPRISE) {
            return getEndDate();
        }

        if (expiry == INTEGER_ERROR && SubscriptionManager.SUBS_LIFE_CYCLE_RECURRENT.equals(getLifeCycle())) {
            expiry = INTEGER_INFINITY;
        }

        return expiry;
    }


    /**
     * Returns null, not an empty list, when the JSON had no app_params.
     */
    public synchronized List<String> getFeatures() {
        if (appParams == null) {
            return null;
        }
        return appParams.features;
    }


    synchronized long getLastUpdate() {
        return lastUpdate;
    }


    public synchronized String getLifeCycle() {
        return lifeCycle;
    }


    synchronized Metadata getMetadata() {
        return metadata;
    }


    synchronized String getPlanName() {
        return planName;
    }


    synchronized long getServerTime() {
        return serverTime;
    }


    public synchronized String getServiceId() {
        return serviceId;
    }


    public synchronized int getSlots() {
        return slots;
    }


    public synchronized int getSubsVersion() {
        return subsVersion;
    }


    public synchronized String getType() {
        return type;
    }


    public synchronized long getValidity() {
        return validity;
    }

    /**
     * When the mapper yields null, a new Subscription is copied in instead, which resets every
     * field to its default. Returns this, the same instance, not the parsed copy.
     */
    public Subscription parseJson(String jsonString) {
        Subscription parsed = JsonMapper.fromJson(jsonString, Subscription.class);
        if (parsed == null) {
            parsed = new Subscription();
        }
        copyFrom(parsed);
        return this;
    }

    // region deserialized depend classes

    class AppParams2 {
        @SerializedName(value = "features")
        List<String> features;
        @SerializedName(value = "level")
        String level;
    }

    /**
     * billingDate becomes the end date for auto-renewing subscriptions, so it is compared in the
     * same units as endDate.
     */
    class Metadata {
        @SerializedName(value = "billing_date")
        long billingDate;
        @SerializedName(value = "auto_renew")
        Boolean autoRenew;
        @SerializedName(value = "platform_name")
        String platformName;
        @SerializedName(value = "billing_cycle")
        int billingCycle;
    }
    // end region depend classes
}
