/*
 * Turns a blocked-domain callback from the DoH layer into a DnsQueryData and publishes it on the
 * blocked-domain bus. onBlockDomain receives the ParentalQuery, parseQuery decodes each optional
 * byte field on its own, and the result is logged and handed to BlockedDomainBus. Most fields are
 * colon-separated text whose second part is hex-decoded. A missing or short field leaves its
 * default of null, -1 or an empty list.
 */
package dns.bridge

import app.evrovio.logging.EvroVioLogger
import app.weldedor.BlockedDomainBus
import bd.DoHEventsHandler
import bd.ParentalQuery
import dns.benchmark.BlockedThreatFlags
import dns.benchmark.DnsQueryData
import dns.benchmark.DomainNormalizer
import java.nio.charset.StandardCharsets
import webfilter.WebCategories

class BlockedDomainHandler : DoHEventsHandler {
    /**
     * Builds the result one field at a time. Each block checks both the array and its length
     * field, so an empty buffer keeps the default.
     */
    private fun parseQuery(dnsData: ParentalQuery): DnsQueryData {

        // Drops the trailing dot of a fully qualified name, so "example.com." becomes
        // "example.com".
        val domain = String(dnsData.domain, StandardCharsets.UTF_8)
            .removeSuffix(".")

        var blockedReason: String? = null

        if (dnsData.decisionMaker != null && dnsData.decisionMakerLen > 0) {
            val blocked: List<String> =
                splitResponse(String(dnsData.decisionMaker, StandardCharsets.UTF_8))
            // Only the second colon-separated part is used. A value with no colon gives one
            // element and leaves the reason null.
            if (blocked.size > 1) {
                blockedReason = DomainNormalizer.decodeHexString(blocked[1])
            }
        }

        // -1 means no category. It stays when the field is absent, has no second part or does not
        // parse as an integer.
        var blockedCategory = -1

        if (dnsData.blockedReason != null && dnsData.blockedReasonLen > 0) {
            val category: List<String> =
                splitResponse(String(dnsData.blockedReason, StandardCharsets.UTF_8))
            if (category.size > 1) {
                try {
                    blockedCategory = DomainNormalizer.decodeHexString(category[1]).toInt()
                } catch (e: Exception) {
                    // Keep -1 when the value is not a number
                }
            }
        }

        var blockedThreats: List<String> =
            emptyList()
        if (dnsData.status != null && dnsData.statusLen > 0) {
            val threats: List<String> = splitResponse(
                String(
                    dnsData.status,
                    StandardCharsets.UTF_8
                )
            )
            if (threats.size > 1) {
                try {
                    // The decoded integer goes to BlockedThreatFlags.decodeThreats, which turns it
                    // into the list of threat names logged below.
                    blockedThreats = BlockedThreatFlags.decodeThreats(
                        DomainNormalizer.decodeHexString(threats[1]).toInt()
                    )
                } catch (e: Exception) {
                    // Keep the empty list when the value is not a number
                }
            }
        }

        var categoryNames: List<String> = emptyList()
        // Unlike the other fields, this one is split on 'x', and its second part goes to
        // WebCategories as it is, without hex decoding.
        if (dnsData.categories != null && dnsData.categoriesLen > 0) {
            val categoriesValue = dnsData.categories.decodeToString()
            val categories: List<String> =
                categoriesValue.split("x")
            // Only IndexOutOfBoundsException is caught, which is what categories[1] throws when
            // the value contains no 'x'.
            try {
                categoryNames =
                    WebCategories.getCategoryNames(categories[1])
            } catch (e: IndexOutOfBoundsException) {
                // No value after the separator
            }
        }

        EvroVioLogger.logDebugWithCaller("BLOCKED_DOMAIN_STATUS:$blockedThreats")

        return DnsQueryData(
            domain,
            blockedThreats,
            blockedCategory,
            blockedReason, categoryNames
        )
    }

    /**
     * String.split keeps empty parts, so "a::b" gives three parts and "a:" gives two.
     */
    private fun splitResponse(response: String): List<String> {
        return response.split(":")
            .toList()
    }

    /**
     * A null query is ignored. Otherwise the parsed data is logged and published so listeners on
     * BlockedDomainBus learn of the block.
     */
    override fun onBlockDomain(parentalQuery: ParentalQuery?) {

        if (parentalQuery != null) {
            val query = parseQuery(parentalQuery)

            EvroVioLogger.logDebugWithTag(
                "WP_DOMAIN_BLOCKED",
                "Blocked domain:" + query.domain
            )

            BlockedDomainBus.notifyDomainBlocked(query)
        }
    }
}
