package app.event.model;

/**
 * The fields an Event2 carries. The prefix names the type of the value. Each field has the key it
 * is written under in the event's JSON; the package identity (package name, md5, dex md5,
 * certificates) goes at the root, every other field under "extras". The USB state fields' keys
 * are the extra names of the system's USB state broadcast.
 */
public enum EventField {
    // ======================= string ============================
    STRING_ACCESSIBILITY_LABEL,
    STRING_ACTION,
    STRING_APP,
    STRING_APPLICATION_LABEL,
    STRING_CAMERA_ID,
    STRING_CLASS_NAME,
    STRING_DATE,
    STRING_DEX_MD5("dex", true),
    STRING_FALX_APK_PATH,
    STRING_FALX_SCAN_MESSAGE,
    STRING_FILE_EXTENSION,
    STRING_FILE_PATH,
    STRING_FOREGROUND_PACKAGE,
    STRING_INSTALL_SOURCE_LEGACY,
    STRING_INSTALL_SOURCE_MD5_LEGACY("inst_md5", false),
    STRING_MD5("md5", true),
    STRING_MOUNT_POINT,
    STRING_NEW_VALUE,
    STRING_OLD_VALUE,
    STRING_ORIGINAL_INSTALL_SOURCE,
    STRING_PACKAGE_NAME("pkn", true),
    STRING_PREVIOUS_FOREGROUND_PACKAGE_MD5,
    STRING_PREVIOUS_FOREGROUND_PACKAGE_NAME,
    STRING_PROCESS_ID,
    STRING_PROCESS_NAME,
    STRING_SMS_ADDRESS_COUNTRY_CODE,
    STRING_SMS_CARRIER_ID,
    STRING_SMS_CARRIER_NAME,
    STRING_TRANSITION_FROM,
    STRING_USB_MANUFACTURER,
    STRING_USB_MODEL,
    // ======================= integer ============================
    INTEGER_ACTION,
    INTEGER_CAPABILITIES,
    INTEGER_EVENT_TYPES,
    INTEGER_FALX_SCAN_CODE,
    INTEGER_FEEDBACK_TYPE,
    INTEGER_FILE_EVENT,
    INTEGER_FLAGS,
    INTEGER_POLICIES,
    INTEGER_SMS_ADDRESS_LENGTH,
    INTEGER_SMS_BODY_LENGTH,
    INTEGER_SMS_BODY_WORD_COUNT,
    INTEGER_SOURCE,
    INTEGER_STATE,
    INTEGER_STATUS,
    INTEGER_TYPE,
    INTEGER_USB_INTERFACE_CLASS,
    INTEGER_USER_PROFILE_HASH,
    // ======================= long ============================
    LONG_FILE_OPEN_TIME,
    LONG_INSTALL_AGE,
    LONG_INSTALL_TIME,
    LONG_ORIGINAL_INSTALL_BOOT_COUNT,
    LONG_ORIGINAL_INSTALL_REAL_TIME,
    LONG_PREVIOUS_FOREGROUND_PACKAGE_REAL_TIME,
    LONG_SMS_BODY_MINHASH_CRC,
    LONG_TIME_AFTER,
    LONG_TIME_BEFORE,
    LONG_TIME_IN_CLEAN_STATE,
    LONG_TIME_SINCE_LAST_INSTALL_FROM_UNKNOWN_SOURCES_PROMPT,
    LONG_TIME_SINCE_NOTIF_DISMISS,
    LONG_TIME_SINCE_SCREEN_OFF,
    LONG_TIME_SINCE_UNLOCK,
    LONG_UPDATE_AGE,
    LONG_UPDATE_TIME,
    // ======================= boolean ============================
    BOOLEAN_HAS_ACCESSIBILITY_ENABLED,
    BOOLEAN_IS_APP_INSTALLED,
    BOOLEAN_IS_SCREEN_ON,
    BOOLEAN_PACKAGE_DISABLED,
    BOOLEAN_SMS_ADDRESS_HAS_ALPHA,
    BOOLEAN_TIME_AUTO,
    BOOLEAN_USB_ACCESSORY,
    BOOLEAN_USB_ADB,
    BOOLEAN_USB_AUDIO_SOURCE,
    BOOLEAN_USB_CONFIGURED,
    BOOLEAN_USB_CONFIG_CHANGED,
    BOOLEAN_USB_CONNECTED,
    BOOLEAN_USB_CONN_GADGET,
    BOOLEAN_USB_HOST_CONNECTED,
    BOOLEAN_USB_MIDI,
    BOOLEAN_USB_MTP,
    BOOLEAN_USB_NCM,
    BOOLEAN_USB_PTP,
    BOOLEAN_USB_RNDIS,
    BOOLEAN_USB_UNLOCKED,
    // ======================= array ============================
    ARRAY_ADDED_COMPONENTS,
    ARRAY_APP_DISABLED_COMPONENTS,
    ARRAY_CERTIFICATES("certs", true),
    ARRAY_LAST_FOREGROUND_PACKAGES,
    ARRAY_OTHER_ACCESSIBILITY_SERVICES,
    ARRAY_PERMISSIONS("perms", false),
    ARRAY_PREVIOUS_FOREGROUND_PACKAGE_CERT,
    ARRAY_REMOVED_COMPONENTS,
    ARRAY_SERVICES,
    ARRAY_SMS_BODY_MINHASH,
    ARRAY_SMS_SENDER_APPS,
    ARRAY_URLS;

    private final String key;
    private final boolean root;

    /** The key is the name without its type prefix (and without "USB_"), in lower case. */
    EventField() {
        String rest = name().substring(name().indexOf('_') + 1);
        if (rest.startsWith("USB_")) {
            rest = rest.substring(4);
        }
        this.key = rest.toLowerCase(java.util.Locale.ROOT);
        this.root = false;
    }

    EventField(String key, boolean root) {
        this.key = key;
        this.root = root;
    }

    /** The key of this field in the event's JSON, and the extra name of a USB state field. */
    public String getExtraName() {
        return key;
    }

    boolean isRoot() {
        return root;
    }
}
