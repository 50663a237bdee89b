/*
 * Maps the lowercase status strings of a link verdict to enum entries.
 */
package com.lantavia.evrovio.zenlavex.bridge.event_handler

enum class ZenlaVexUrlStatusMessageType(val type: String) {
    UNTRUSTED("untrusted"),
    MINER("miner"),
    PUA("pua"),
    SPAM("spam"),
    PHISHING("phishing"),
    FRAUD("fraud"),
    HOMOGRAPH("homograph"),
    MALWARE("malware"),

    ;

    companion object {
        /**
         * Exact, case-sensitive match on type; any other string returns null.
         */
        fun findForTypeValue(value: String): ZenlaVexUrlStatusMessageType? =
            entries.firstOrNull { it.type == value }
    }
}
