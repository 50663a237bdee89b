package com.lantavia.webprotectiondns.sdk.commands

/**
 * A data class representing a whitelisted domain.
 *
 * @param domain The domain to be added to the exclusions list.
 * @param timeout How long the domain stays whitelisted; defaults to [Long.MAX_VALUE].
 */
data class WhitelistedDomain(val domain: String, val timeout: Long = Long.MAX_VALUE)
