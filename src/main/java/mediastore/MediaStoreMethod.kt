package mediastore

enum class MediaStoreMethod(val methodName: String) {
    SAVE_FILE_TO_DOWNLOADS_WITH_MEDIA_STORE("saveFileToDownloadsWithMediaStore");

    companion object {
        /**
         * Null or unknown names yield null, so the caller declines the call.
         */
        fun fromString(methodName: String?): MediaStoreMethod? =
            methodName?.let { values().find { it.methodName == methodName } }
    }
}
