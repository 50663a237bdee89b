/*
 * Carries one keep-alive report's string fields to EventBus subscribers; the handler posts one per
 * app ID.
 */
package com.lantavia.karma.keepalive

data class ProductKeepAliveEvent(val extraKarma: Map<String, String>)
