/*
 * Builds a fixed lookup table from a feature key plus an optional notification name to a category
 * string, filled once in the static initializer. Callers reach the table through the INSTANCE
 * singleton's getter. Lookups are exact HashMap matches on the whole Pair, so a null name is its
 * own key, not a wildcard.
 */
package app.notifications;

import java.util.HashMap;

import kotlin.Pair;

// Maps a (feature, notification name) key to its notification category.
public final class NotificationTypeRegistry {
    /**
     * Holds 41 entries mapping to seven category strings: APP_STATE, FEATURE_ACTIVATION,
     * HIGH_PRIORITY, FGND_SERVICES, OFFERS, SECURITY and PRIVACY.
     */
    private static final HashMap<Pair<String, String>, String> typeByKey;

    /**
     * Created before the static block fills the map, which causes no problem because the
     * constructor reads nothing.
     */
    public static final NotificationTypeRegistry INSTANCE = new NotificationTypeRegistry();

    private NotificationTypeRegistry() {
    }

    /**
     * Returns the stored HashMap itself, so a caller's put or remove changes the table for every
     * other caller.
     */
    public final HashMap<Pair<String, String>, String> getTypeByKey() {
        return typeByKey;
    }

    static {
        // Pair compares both of its parts with equals, so a lookup key must match both the feature
        // and the name exactly.
        final HashMap<Pair<String, String>, String> hashMap = new HashMap<>();
        hashMap.put(new Pair<>("scam_alert", "infected_link_detected"), "APP_STATE");
        hashMap.put(new Pair<>("chat_protection", "notification_chat_protection_not_enabled"), "FEATURE_ACTIVATION");
        hashMap.put(new Pair<>("scam_alert", "notification_scam_alert_not_enabled"), "FEATURE_ACTIVATION");
        hashMap.put(new Pair<>("anti_theft", "notification_anti_theft_not_activated"), "FEATURE_ACTIVATION");
        hashMap.put(new Pair<>("anti_theft", "notification_alert_message"), "APP_STATE");
        hashMap.put(new Pair<>("anti_theft", "snap_photo_notification"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("onboarding_expired", null), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("upsell", "GDPR"), "FGND_SERVICES");
        // For example, ("upsell", "GDPR") yields FGND_SERVICES and ("upsell", null) yields OFFERS,
        // while ("upsell", "other") yields null because get does not fall back to the null-name
        // entry.
        hashMap.put(new Pair<>("upsell", null), "OFFERS");
        hashMap.put(new Pair<>("password_expired", "1_day"), "APP_STATE");
        hashMap.put(new Pair<>("password_expired", "4_days"), "APP_STATE");
        hashMap.put(new Pair<>("password_expired", "sign_in_error"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("password_expired", "sing_in_event"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("new_update_available", null), "SECURITY");
        hashMap.put(new Pair<>("whats_new", "chat_protection"), "SECURITY");
        hashMap.put(new Pair<>("web_protection", "accessibility_issue"), "FEATURE_ACTIVATION");
        hashMap.put(new Pair<>("web_protection", "unsupported_browser_notif"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("account_privacy", "leaks_found"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("account_privacy", "scan_complete"), "PRIVACY");
        hashMap.put(new Pair<>("device_state", "no_internet_unknown_sources_on"), "APP_STATE");
        hashMap.put(new Pair<>("malware_scanner", "new_infection_after_on_mount"), "APP_STATE");
        hashMap.put(new Pair<>("malware_scanner", "new_infection_after_remote_scan"), "APP_STATE");
        hashMap.put(new Pair<>("malware_scanner", "new_infection_after_no_internet"), "APP_STATE");
        hashMap.put(new Pair<>("malware_scanner", "malware_app_installed_notification"), "APP_STATE");
        hashMap.put(new Pair<>("malware_scanner", "app_installed_no_internet_notification"), "SECURITY");
        hashMap.put(new Pair<>("malware_scanner", "scan_finished"), "SECURITY");
        hashMap.put(new Pair<>("app_lock", "applock_sensitive_app"), "PRIVACY");
        hashMap.put(new Pair<>("app_lock", "applock_not_configured"), "FEATURE_ACTIVATION");
        // The same name under anti_theft and app_lock forms two separate keys, which here carry
        // the same category.
        hashMap.put(new Pair<>("app_lock", "snap_photo_notification"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("migrate_to_ts", null), "FEATURE_ACTIVATION");
        hashMap.put(new Pair<>("msp", "expired"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("referral", "available"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("referral", "activated"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("referral", null), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("reports", "new_report_available_notif"), "SECURITY");
        hashMap.put(new Pair<>("vpn", "notif_wifi"), "APP_STATE");
        hashMap.put(new Pair<>("vpn", "notif_banking"), "APP_STATE");
        hashMap.put(new Pair<>("vpn", "notification_connected"), "PRIVACY");
        hashMap.put(new Pair<>("vpn", "notif_quick_access"), "PRIVACY");
        hashMap.put(new Pair<>("vpn", "quota_exceeded"), "HIGH_PRIORITY");
        hashMap.put(new Pair<>("vpn", "notif_4_days"), "FEATURE_ACTIVATION");
        // The map is published only after every entry is added; if a key were repeated in the puts
        // above, the last value would win.
        typeByKey = hashMap;
    }
}
