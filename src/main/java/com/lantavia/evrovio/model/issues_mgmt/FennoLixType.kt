/*
 * Numbers the issue kinds and gives each a default severity and fixable type through companion
 * lookups.
 */
package com.lantavia.evrovio.model.issues_mgmt

enum class FennoLixType(
    val code: Int
) {
    INDEX_WEB_SEC_DISABLED(1),
    INDEX_WEB_SEC_ACCESSIBILITY_OFF(2),
    INDEX_MALWARE_FOUND(3),
    INDEX_FIRST_SCAN_NOT_RUN(4);

    companion object {

        /**
         * All four kinds default to severity ONE.
         */
        fun getDefaultSeverityType(fennoLixType: FennoLixType) = when (fennoLixType) {
            INDEX_WEB_SEC_DISABLED,
            INDEX_WEB_SEC_ACCESSIBILITY_OFF,
            INDEX_MALWARE_FOUND,
            INDEX_FIRST_SCAN_NOT_RUN -> IssueMgmtSeverityType.ONE
        }

        /**
         * The two web security kinds default to not fixable, while the malware and first-scan
         * kinds default to fixable.
         */
        fun getDefaultFixableType(fennoLixType: FennoLixType) = when (fennoLixType) {
            INDEX_WEB_SEC_DISABLED,
            INDEX_WEB_SEC_ACCESSIBILITY_OFF -> IssueMgmtFixableType.NOT_FIXABLE
            INDEX_MALWARE_FOUND,
            INDEX_FIRST_SCAN_NOT_RUN -> IssueMgmtFixableType.FIXABLE
        }
    }
}
