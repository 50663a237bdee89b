/*
 * Turns a bit-flag integer from a blocked DNS response into threat names. Each private check tests
 * a single bit. decodeThreats adds one name for each set bit from value 1 up to 256 and ignores
 * any higher bits.
 */
package dns.benchmark

internal object BlockedThreatFlags {
    /**
     * Each mask is a distinct power of two, so the checks are independent and several can be true
     * at once.
     */
    private fun hasMalwareFlag(response: Int): Boolean {
        val bitMask = 1
        return (response and bitMask) != 0
    }

    private fun hasPhishingFlag(response: Int): Boolean {
        val bitMask = 2
        return (response and bitMask) != 0
    }

    private fun hasFraudFlag(response: Int): Boolean {
        val bitMask = 4
        return (response and bitMask) != 0
    }

    private fun hasMinerFlag(response: Int): Boolean {
        val bitMask = 8
        return (response and bitMask) != 0
    }

    private fun hasPuaFlag(response: Int): Boolean {
        val bitMask = 16
        return (response and bitMask) != 0
    }

    private fun hasSpamFlag(response: Int): Boolean {
        val bitMask = 32
        return (response and bitMask) != 0
    }

    private fun hasHomographFlag(response: Int): Boolean {
        val bitMask = 64
        return (response and bitMask) != 0
    }

    private fun hasUntrustedFlag(response: Int): Boolean {
        val bitMask = 128
        return (response and bitMask) != 0
    }

    private fun hasSpamImgFlag(response: Int): Boolean {
        val bitMask = 256
        return (response and bitMask) != 0
    }

    /**
     * Example: 5 is 1 + 4, giving [malware, fraud], and 0 gives an empty list; names come out in
     * bit order.
     */
    fun decodeThreats(response: Int): List<String> {
        val result = mutableListOf<String>()

        if (hasMalwareFlag(response)) result.add("malware")
        if (hasPhishingFlag(response)) result.add("phishing")
        if (hasFraudFlag(response)) result.add("fraud")
        if (hasMinerFlag(response)) result.add("miner")
        if (hasPuaFlag(response)) result.add("pua")
        if (hasSpamFlag(response)) result.add("spam")
        if (hasHomographFlag(response)) result.add("homograph")
        if (hasUntrustedFlag(response)) result.add("untrusted")
        if (hasSpamImgFlag(response)) result.add("spam-img")

        return result
    }
}
