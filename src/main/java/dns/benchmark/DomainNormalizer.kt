package dns.benchmark

import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain

object DomainNormalizer {

    fun stripHexPrefix(rawHex: String): String {
        return rawHex.removePrefix("0x")
    }

    /**
     * Each pair of hex digits becomes one byte, after an optional 0x prefix.
     */
    fun decodeHexString(input: String): String {
        return stripHexPrefix(input)
            .chunked(2)        // process two characters at a time
            .map { it.toInt(16).toByte() } // convert to byte
            .toByteArray()     // collect bytes
            .toString(Charsets.UTF_8) // decode to UTF-8 string
    }
    fun normalizeDomain(wd: WhitelistedDomain): String {
        var newDomain = wd.domain.replaceFirst(Regex("^[^:/]*://"), "")

        newDomain = newDomain.replaceFirst(Regex("^www\\."), "")

        val indexOfSeparator = newDomain.indexOfFirst { c -> c == '/' || c == '?' || c == '#' }
        val normalizedDomain =
            if (indexOfSeparator != -1) newDomain.substring(0, indexOfSeparator) else newDomain
        return normalizedDomain
    }
}
