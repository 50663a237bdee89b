package com.lantavia.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings that the screens, cards and reminders read and write (kept in the
 * "settings" shared preferences). AppServices hands out the one instance.
 */
public class PinLockoutSettings {
    private static final String PREFS = "settings";
    private final SharedPreferences prefs;

    public PinLockoutSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** How often the user dismissed the card. */
    public int getUndismissCounter(String cardId) {
        return prefs.getInt("undismiss_counter_" + cardId, 0);
    }

    public void setUndismissPromo(boolean undismiss) {
        prefs.edit().putBoolean("undismiss_promo", undismiss).apply();
    }

    public boolean isCardReset() {
        return prefs.getBoolean("card_reset", false);
    }

    public void setCardReset(boolean reset) {
        prefs.edit().putBoolean("card_reset", reset).apply();
    }

    public long getLastReminderTime() {
        return prefs.getLong("last_reminder_time", 0L);
    }

    public void setLastReminderTime(long time) {
        prefs.edit().putLong("last_reminder_time", time).apply();
    }

    /** Rate us is offered in place of the reminder's "later" until the user rated or was offered it. */
    public boolean shouldOfferRateUs() {
        return !hasRated() && !prefs.getBoolean("rate_us_offered", false);
    }

    public void setRateUsOffered(boolean offered) {
        prefs.edit().putBoolean("rate_us_offered", offered).apply();
    }

    public boolean hasRated() {
        return prefs.getBoolean("has_rated", false);
    }

    /** Clears the reminder's state. */
    public void reset() {
        prefs.edit().remove("last_reminder_time").remove("rate_us_offered").apply();
    }

    public long getExpiredNotificationTime() {
        return prefs.getLong("expired_notification_time", 0L);
    }

    public void setExpiredNotificationTime(long time) {
        prefs.edit().putLong("expired_notification_time", time).apply();
    }

    public int getInteractionCount() {
        return prefs.getInt("interaction_count", 0);
    }

    public void setInteractionCount(int count) {
        prefs.edit().putInt("interaction_count", count).apply();
    }

    public int getSessionCount() {
        return prefs.getInt("session_count", 0);
    }

    public void setSessionCount(int count) {
        prefs.edit().putInt("session_count", count).apply();
    }

    public boolean isCounterEnabled() {
        return prefs.getBoolean("counter_show", true);
    }

    public void setCounterShowFlag(boolean show) {
        prefs.edit().putBoolean("counter_show", show).apply();
    }

    // issues management
    public boolean isOnboardingCompleted() {
        return prefs.getBoolean("onboarding_completed", false);
    }

    public boolean isLinkedAccount() {
        return prefs.getBoolean("linked_account", false);
    }

    public int getIssuesVersion() {
        return prefs.getInt("issues_version", 0);
    }

    public void setIssuesVersion(int version) {
        prefs.edit().putInt("issues_version", version).apply();
    }

    public String getIssuesCache() {
        return prefs.getString("issues_cache", null);
    }

    public void setIssuesCache(String issues) {
        prefs.edit().putString("issues_cache", issues).apply();
    }

    // crash reporting
    public boolean isCrashReportingEnabled() {
        return prefs.getBoolean("crash_reporting_enabled", false);
    }

    // reports, deploy, update check
    /** The account privacy accounts, as JSON (null when none are stored). */
    public String getAccountsJson() {
        return prefs.getString("accounts_json", null);
    }

    /** Whether deploying to another device is offered. */
    public boolean isDeployEnabled() {
        return prefs.getBoolean("deploy_enabled", true);
    }

    /** 0: not prompted yet, 1: reminded, 2: done (DeployRepository). */
    public int getDeployStatus() {
        return prefs.getInt("deploy_status", 0);
    }

    public void setDeployStatus(int status) {
        prefs.edit().putInt("deploy_status", status).apply();
    }

    /** When the first deploy prompt's countdown started: the first time it is asked for. */
    public long getDeployInitialCountdownTimestamp() {
        if (!prefs.contains("deploy_countdown_start")) {
            prefs.edit().putLong("deploy_countdown_start", System.currentTimeMillis()).apply();
        }
        return prefs.getLong("deploy_countdown_start", 0L);
    }

    public long getDeployReminderTimestamp() {
        return prefs.getLong("deploy_reminder_time", 0L);
    }

    public void updateDeployReminderTimestamp() {
        prefs.edit().putLong("deploy_reminder_time", System.currentTimeMillis()).apply();
    }

    /** The reminder is skipped once the user asked not to be reminded. */
    public boolean shouldSkipDeployReminder() {
        return prefs.getBoolean("deploy_skip_reminder", false);
    }

    /** When the "new update available" notification was last shown (0: not since the app was updated). */
    public long getLastUpdateCheck() {
        return prefs.getLong("last_update_check", 0L);
    }

    public void setLastUpdateCheck(long time) {
        prefs.edit().putLong("last_update_check", time).apply();
    }

    /** Whether the account screen offers uninstalling the app. */
    public boolean isUninstallEnabled() {
        return prefs.getBoolean("uninstall_enabled", true);
    }

    // dashboard, cards, what's new
    public int getProtectionLevel() {
        return prefs.getInt("protection_level", 0);
    }

    public void setProtectionLevel(int level) {
        prefs.edit().putInt("protection_level", level).apply();
    }

    /** How many times the what's new dialog was shown. */
    public void setWhatsNewShown(int count) {
        prefs.edit().putInt("whats_new_shown", count).apply();
    }
    /** Whether the screens' header (logo and status) is hidden. */
    public boolean isHeaderHidden() {
        return prefs.getBoolean("header_hidden", false);
    }

    // subscription layer

    /** Whether the VPN was set up once its premium subscription started. */
    public boolean isVpnConfigured() {
        return prefs.getBoolean("vpn_configured", false);
    }

    public void setVpnConfigured() {
        prefs.edit().putBoolean("vpn_configured", true).apply();
    }

    /** A partner's bootstrap token, kept until the cloud turned it into a trial id. */
    public String getBootstrapToken() {
        return prefs.getString("bootstrap_token", null);
    }

    public void setBootstrapToken(String token) {
        prefs.edit().putString("bootstrap_token", token).apply();
    }

    public void setTrialId(String trialId) {
        prefs.edit().putString("trial_id", trialId).apply();
    }

    /** The AV Free migration's purchase is pending. */
    public boolean isTrialPending() {
        return prefs.getBoolean("trial_pending", false);
    }

    public void setTrialPending(boolean pending) {
        prefs.edit().putBoolean("trial_pending", pending).apply();
    }

    /** The password manager's trial can still be applied to the account. */
    public Boolean canBePwdManagerTrialApplied() {
        return prefs.getBoolean("pwd_manager_trial_applicable", false);
    }

    public void setCanBePwdManagerTrialApplied(boolean applicable) {
        prefs.edit().putBoolean("pwd_manager_trial_applicable", applicable).apply();
    }

    /** The subscription reminders are on (the user did not turn them off). */
    public boolean isNotificationEnabled() {
        return prefs.getBoolean("subscription_notifications", true);
    }

    /** When a subscription reminder was last shown, or null when none was. */
    public Long getLastNotifiedTime() {
        return prefs.contains("last_notified_time") ? prefs.getLong("last_notified_time", 0L) : null;
    }
    // end subscription layer

    // cards, share, update check
    /** Rate us: 0 nothing to show, 3 due on the dashboard, 4 done (rated or declined). */
    public int getRateUsState() {
        return prefs.getInt("rate_us_state", 0);
    }

    public void setRateUsState(int state) {
        prefs.edit().putInt("rate_us_state", state).apply();
    }

    /** Card events kept from an earlier version (JSON list, by legacy id); none when absent. */
    public java.util.List<app.cards3.CardEventScheduler.CardEvent> getCardEvents() {
        java.util.List<app.cards3.CardEventScheduler.CardEvent> events = new com.google.gson.Gson().fromJson(
                prefs.getString("card_events", "[]"),
                new com.google.gson.reflect.TypeToken<java.util.List<app.cards3.CardEventScheduler.CardEvent>>() {}.getType());
        return events != null ? events : new java.util.ArrayList<>();
    }

    /** The device reached the safe state (all protection on) at least once. */
    public void markDeviceSafe() {
        prefs.edit().putBoolean("device_safe", true).apply();
    }

    /** The referral campaign whose card the dashboard shows (null when there is none). */
    public String getReferralCampaign() {
        return prefs.getString("referral_campaign", null);
    }

    public void setReferralCampaign(String campaignId) {
        prefs.edit().putString("referral_campaign", campaignId).apply();
    }

    public boolean isShareCardEnabled() {
        return prefs.getBoolean("share_card_enabled", false);
    }

    /** Whether the app's subscription is a trial with days left. */
    public boolean isTrialActive() {
        com.lantavia.evrovio.sdk.cloudcomm.SubscriptionInfo subscription =
                com.lantavia.evrovio.sdk.cloudcomm.SubscriptionApi.INSTANCE.getSubscription();
        return subscription != null && "trial".equals(subscription.getType()) && subscription.getRemainingDays() > 0;
    }

    // the app PIN's lockout, the settings report, notification channels and account privacy
    /** Wrong PINs in a row before the PIN dialogs lock the PIN out. */
    private static final int PIN_ATTEMPTS = 5;
    /** The first lockout's length; each further lockout without a right PIN between lasts one more. */
    private static final long PIN_LOCKOUT_STEP = 30_000L;

    public void incrementFailedAttempts() {
        prefs.edit().putInt("pin_failed_attempts", prefs.getInt("pin_failed_attempts", 0) + 1).apply();
    }

    public void resetFailedAttempts() {
        prefs.edit().remove("pin_failed_attempts").apply();
    }

    /**
     * True once the wrong PINs reach PIN_ATTEMPTS: the count starts over, the lockout level goes
     * up and the lockout starts now.
     */
    public boolean isLockoutTriggered() {
        if (prefs.getInt("pin_failed_attempts", 0) < PIN_ATTEMPTS) {
            return false;
        }
        prefs.edit().remove("pin_failed_attempts")
                .putInt("pin_lockout_level", getLockoutLevel() + 1)
                .putLong("pin_lockout_start", time.Clock.now())
                .apply();
        return true;
    }

    /** Whether a lockout started and has not run out yet. */
    public boolean isLockedOut() {
        long start = getPinLockoutStartTime();
        return start != 0 && time.Clock.now() < start + getPinLockoutDuration();
    }

    /** How many lockouts came one after another without a right PIN between them. */
    public int getLockoutLevel() {
        return prefs.getInt("pin_lockout_level", 0);
    }

    public void resetLockoutLevel() {
        prefs.edit().remove("pin_lockout_level").apply();
    }

    /** When the running lockout started (0: none). */
    public long getPinLockoutStartTime() {
        return prefs.getLong("pin_lockout_start", 0L);
    }

    public void setPinLockoutStartTime(long time) {
        prefs.edit().putLong("pin_lockout_start", time).apply();
    }

    /** The lockout's length in milliseconds, longer at each level. */
    public long getPinLockoutDuration() {
        return PIN_LOCKOUT_STEP * Math.max(1, getLockoutLevel());
    }

    /** Whether the PIN also guards the app's own modules (anti-theft, app lock...). */
    public boolean isModuleLockEnabled() {
        return prefs.getBoolean("module_lock_enabled", false);
    }

    public void setAccountsJson(String accounts) {
        prefs.edit().putString("accounts_json", accounts).apply();
    }

    /** When the account privacy accounts were last fetched. */
    public long getLastSyncTime() {
        return prefs.getLong("accounts_last_sync", 0L);
    }

    public void setLastSyncTime(long time) {
        prefs.edit().putLong("accounts_last_sync", time).apply();
    }

    public boolean isFirstEventPending() {
        return prefs.getBoolean("first_event_pending", false);
    }

    public boolean isFirstEventReported() {
        return prefs.getBoolean("first_event_reported", false);
    }

    public void markFirstEventReported() {
        prefs.edit().putBoolean("first_event_reported", true).apply();
    }

    /** When the settings report was last sent. */
    public long getLastSettingsReportTime() {
        return prefs.getLong("last_settings_report", 0L);
    }

    public void setLastSettingsReportTime(long time) {
        prefs.edit().putLong("last_settings_report", time).apply();
    }

    public void setInitialSettingReported(boolean reported) {
        prefs.edit().putBoolean("initial_setting_reported", reported).apply();
    }

    public boolean isOpenWifiWarningEnabled() {
        return prefs.getBoolean("open_wifi_warning", false);
    }

    public boolean isVpnQuickAccessEnabled() {
        return prefs.getBoolean("vpn_quick_access", false);
    }

    public boolean isBankingNotificationEnabled() {
        return prefs.getBoolean("banking_notification", true);
    }

    public boolean isAccountScanNotificationEnabled() {
        return prefs.getBoolean("account_scan_notification", true);
    }

    public boolean isAnonymousReportsEnabled() {
        return prefs.getBoolean("anonymous_reports", false);
    }

    public boolean isProtectSettingsEnabled() {
        return prefs.getBoolean("protect_settings", false);
    }

    public boolean isWearConnected() {
        return prefs.getBoolean("wear_connected", false);
    }

    public boolean isWearRangeWarningEnabled() {
        return prefs.getBoolean("wear_range_warning", false);
    }

    /** Whether the system lets the app notify: 1 yes, 0 no, -1 not recorded yet. */
    public int getShowNotificationsState() {
        return prefs.getInt("show_notifications", -1);
    }

    public void setShowNotificationsState(int state) {
        prefs.edit().putInt("show_notifications", state).apply();
    }

    /** A notification channel's importance as last recorded (-1000, unspecified, when never). */
    public int getChannelImportance(String channelId) {
        return prefs.getInt("channel_importance_" + channelId, android.app.NotificationManager.IMPORTANCE_UNSPECIFIED);
    }

    public void setChannelImportance(String channelId, int importance) {
        prefs.edit().putInt("channel_importance_" + channelId, importance).apply();
    }

    /** Records when the channels' importances were last recorded. */
    public void markNotificationSettingsSynced() {
        prefs.edit().putLong("notification_settings_synced", time.Clock.now()).apply();
    }

    // the dashboard

    /** How many times (days) the what's new dialog counts as shown. */
    public int getWhatsNewShown() {
        return prefs.getInt("whats_new_shown", 0);
    }

    /** Whether the accessibility service web protection needs was ever granted. */
    public boolean isAccessibilityInitialized() {
        return prefs.getBoolean("accessibility_initialized", false);
    }

    public void setAccessibilityInitialized(boolean initialized) {
        prefs.edit().putBoolean("accessibility_initialized", initialized).apply();
    }

    /** The zone the screens show dates in: the device's. */
    public org.joda.time.DateTimeZone getTimeZone() {
        return org.joda.time.DateTimeZone.getDefault();
    }

    /** The password manager's trial was applied, or the account has its subscription. */
    public boolean hasAppliedOrValidSubscription() {
        return prefs.getBoolean("pwd_manager_subscription", false);
    }

    public void setHasAppliedOrValidSubscription(boolean valid) {
        prefs.edit().putBoolean("pwd_manager_subscription", valid).apply();
    }

    /** What brought the rate us card up: 1 the autopilot, 2 the app itself, 3 an intruder photo. */
    public int getTriggerSource() {
        return prefs.getInt("rate_us_trigger", 2);
    }

    /** The rate us card takes the focus when it is next shown. */
    public boolean isFocusRequested() {
        return prefs.getBoolean("rate_us_focus", false);
    }

    public void setFocusRequested(boolean requested) {
        prefs.edit().putBoolean("rate_us_focus", requested).apply();
    }

    /**
     * The user followed an autopilot card's advice: the moment to ask for a rating, from the
     * autopilot (trigger 1), unless rate us came up before.
     */
    public void onCardActionHandled() {
        if (getRateUsState() == 0) {
            prefs.edit().putInt("rate_us_trigger", 1).putInt("rate_us_state", 3).apply();
        }
    }

    /** When the account privacy accounts were last scanned for leaks (0: never). */
    public long getLastScanTime() {
        return privacySdkSettings().getLong("PREF_OVERFLOW_LAST_SCAN_TIMESTAMP", 0L);
    }

    public void setLastScanTime(long time) {
        privacySdkSettings().edit().putLong("PREF_OVERFLOW_LAST_SCAN_TIMESTAMP", time).apply();
    }

    /** How many addresses account privacy may monitor, as the cloud last said (no limit before). */
    public int getMaxAccounts() {
        return privacySdkSettings().getInt("PREF_ACCOUNT_PRIVACY_INVENTORY_LIMIT", Integer.MAX_VALUE);
    }

    /** The account privacy SDK's own settings (privacy.prefs.PrivacyPrefs), which it keeps the scans and limits in. */
    private static SharedPreferences privacySdkSettings() {
        return BDApplication.appContext.getSharedPreferences("BD_PRIVACY_SDK_SETTINGS", Context.MODE_PRIVATE);
    }

    /** The account privacy screen offers to monitor the signed-in address where the app shows the account. */
    public boolean shouldCheckLoginAccount() {
        return AppConfig.hasAccountVisible;
    }

    /** The account privacy notification (leaks found, scan done) was opened. */
    public void markAccountPrivacyNotificationSeen() {
        prefs.edit().putLong("account_privacy_notification_seen", time.Clock.now()).apply();
    }

    // app lock and anti-theft setup dialogs

    /** Android 11+: the permission step of app lock is not asked again once its PIN is set. */
    public void setSkipPermissionRequest(boolean skip) {
        prefs.edit().putBoolean("skip_permission_request", skip).apply();
    }

    /** Whether the app lock setup dialog reached its last (snap photo) step. */
    public boolean isAppLockPermissionShown() {
        return prefs.getBoolean("applock_permission_shown", false);
    }

    public void setAppLockPermissionShown(boolean shown) {
        prefs.edit().putBoolean("applock_permission_shown", shown).apply();
    }

    /** Whether the used networks are recorded (for the reports) once usage access is granted. */
    public boolean isNetworkUsageReceiverEnabled() {
        return prefs.getBoolean("network_usage_receiver_enabled", true);
    }

    /** Whether the user turned the app's accessibility service on from app lock's setup. */
    public boolean isAccessibilityEnabled() {
        return prefs.getBoolean("accessibility_enabled", false);
    }

    public void setAccessibilityEnabled(boolean enabled) {
        prefs.edit().putBoolean("accessibility_enabled", enabled).apply();
    }

    /** Android 11+: whether the user set the app PIN in anti-theft's setup. */
    public boolean isCustomPinSet() {
        return prefs.getBoolean("custom_pin_set", false);
    }

    public void setCustomPinSet(boolean set) {
        prefs.edit().putBoolean("custom_pin_set", set).apply();
    }

    /** Records that anti-theft's setup (device administrator and PIN) was completed. */
    public void setAntiTheftConfigured(boolean configured) {
        prefs.edit().putBoolean("antitheft_configured", configured).apply();
    }

    /** Records that anti-theft's setup offered snap photo; the screen then does not ask for it again. */
    public void markSnapPhotoPromptShown() {
        prefs.edit().putBoolean("snap_photo_setup_done", true).apply();
    }

    public boolean isSnapPhotoSetupDone() {
        return prefs.getBoolean("snap_photo_setup_done", false);
    }

    /** Whether anti-theft's setup dialog may ask for a device lock (set by the anti-theft screen). */
    public boolean isNeedDeviceLockDialog() {
        return prefs.getBoolean("need_device_lock_dialog", false);
    }

    public void setNeedDeviceLockDialog(boolean need) {
        prefs.edit().putBoolean("need_device_lock_dialog", need).apply();
    }

    /** Whether anti-theft's setup dialog may offer snap photo (set by the anti-theft screen). */
    public boolean isNeedSPhotoDialog() {
        return prefs.getBoolean("need_sphoto_dialog", false);
    }

    public void setNeedSPhotoDialog(boolean need) {
        prefs.edit().putBoolean("need_sphoto_dialog", need).apply();
    }

    // the promotions: the current offer and the move to the suite's trial

    /** The current offer as JSON (ZenvotoOfferManager); null when none. */
    public String getZenvotoOffer() {
        return prefs.getString("zenvoto_offer", null);
    }

    public void setZenvotoOffer(String offer) {
        prefs.edit().putString("zenvoto_offer", offer).apply();
    }

    /** Whether the move to the suite's trial is checked for on this device: where the build offers that trial. */
    public boolean isBravaLiaEnabled() {
        return prefs.getBoolean("brava_lia_enabled", AppConfig.hasTsTrial);
    }

    /** Whether the move is offered where the build itself offers no suite trial. */
    public boolean isBravaLiaAllowed() {
        return prefs.getBoolean("brava_lia_allowed", false);
    }

    /** When the move was last checked for; 0 before the first check. */
    public long getBravaLiaCheckTime() {
        return prefs.getLong("brava_lia_check_time", 0L);
    }

    public void setBravaLiaCheckTime(long time) {
        prefs.edit().putLong("brava_lia_check_time", time).apply();
    }

    /** How many times the trial was offered (its notification is named after the count). */
    public int getBravaLiaNotificationCount() {
        return prefs.getInt("brava_lia_notification_count", 0);
    }

    /** Records one more offer of the trial. */
    public void onBravaLiaTrialStarted() {
        prefs.edit().putInt("brava_lia_notification_count", getBravaLiaNotificationCount() + 1).apply();
    }

    // the app lock and anti-theft screens

    /** Whether the app lock screen asks for the app PIN (once apps are locked or the lock mode is offered). */
    public void setPinRequired(boolean required) {
        prefs.edit().putBoolean("pin_required", required).apply();
    }

    /** Whether a lock mode was picked, in the lock mode dialog or through the app lock module: its settings then hold one. */
    public boolean isLockModeChosen() {
        return BDApplication.appContext.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE)
                .contains("lock-mode");
    }

    /** An intruder photo was tapped: rate us comes up, from that trigger, unless it came up before. */
    public void setPictureTapCount(int trigger) {
        if (getRateUsState() == 0) {
            prefs.edit().putInt("rate_us_trigger", trigger).putInt("rate_us_state", 3).apply();
        }
    }

    /** Counts the app's notifications the user opened. */
    public void onNotificationOpened() {
        prefs.edit().putInt("notifications_opened", prefs.getInt("notifications_opened", 0) + 1).apply();
    }

    /** Records that the reminder that anti-theft is not set up was opened. */
    public void onAtNotConfiguredNotificationOpened() {
        prefs.edit().putBoolean("at_not_configured_opened", true).apply();
    }

    public void setProtectSettingsEnabled(boolean enabled) {
        prefs.edit().putBoolean("protect_settings", enabled).apply();
    }

    /** Whether turning protect settings on waits for the app PIN to be set. */
    public void setProtectSettingsPending(boolean pending) {
        prefs.edit().putBoolean("protect_settings_pending", pending).apply();
    }
}
