package com.lantavia.evrovio.model.dependencies

/**
 * The source folder of each SDK module's bridge: com.lantavia.evrovio.<srcDirName>.bridge.
 */
enum class SrcDirDependencyType(val srcDirName: String) {
    ACCOUNT_PRIVACY_SRC_DIR("accountprivacy"),
    ANTITHEFT_SRC_DIR("antitheft"),
    APP_ANOMALY_SRC_DIR("appanomaly"),
    APP_LOCK_SRC_DIR("applock"),
    CALENDAR_PROTECTION_SRC_DIR("valdenor"),
    CHAT_PROTECTION_SRC_DIR("belbedex"),
    DIGITAL_IDENTITY_PROTECTION_SRC_DIR("dip"),
    MANAGEMENT_SRC_DIR("management"),
    SCAM_ALERT_SRC_DIR("zenlavex"),
    SCAN_SDK_ML_EVROVIO_RELEASE_SRC_DIR("scan"),
    SOLDENO_SRC_DIR("soldeno"),
    VPN_SRC_DIR("vpn"),
    WEB_PROTECTION_DNS_SRC_DIR("fentarel"),
    WEB_SECURITY_SDK_EVROVIO_RELEASE_SRC_DIR("websecurity")
}
