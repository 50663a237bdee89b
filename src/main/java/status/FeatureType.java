package status;

/**
 * The scam-alert SDK's features, each with its own on/off state.
 */
public enum FeatureType {
    SMS_PROTECTION,
    NOTIFICATION_PROTECTION,
    CHAT_PROTECTION
}
