package app.evrovio

/**
 * Each eventName equals its constant name but is stored separately as fixed text.
 */
enum class DownloadInstallEvent(val eventName: String) {
    /**
     * Event for when downloading is completed.
     */
    EVT_ON_DOWNLOAD_RESULT("EVT_ON_DOWNLOAD_RESULT"),
    /**
     * Event for when installation is completed.
     */
    EVT_ON_INSTALL_RESULT("EVT_ON_INSTALL_RESULT"),

    /**
     * Event for when mounting is completed.
     */
    EVT_ON_MOUNT_RESULT("EVT_ON_MOUNT_RESULT")
}
