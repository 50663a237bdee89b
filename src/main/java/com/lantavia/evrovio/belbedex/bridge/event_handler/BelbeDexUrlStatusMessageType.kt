package com.lantavia.evrovio.belbedex.bridge.event_handler

/**
 * Status message types for the url threat detection result.
 *
 * @property type the status message type value.
 */
internal enum class BelbeDexUrlStatusMessageType(val type: String) {
    /**
     * Incoming status entries must equal these strings exactly. Renaming one makes matching
     * entries unrecognised, and they then resolve to MALWARE.
     */
    UNTRUSTED("untrusted"),
    MINER("miner"),
    PUA("pua"),
    SPAM("spam"),
    PHISHING("phishing"),
    FRAUD("fraud"),
    MALWARE("malware");

    companion object {

        /**
         * Finds the status message type for the [value].
         *
         * @param value the type value for which a [BelbeDexUrlStatusMessageType] is needed.
         * @return the matching type, or null if none matches.
         */
        fun findForTypeValue(value: String) = entries.firstOrNull {
            it.type == value
        }
    }

}
