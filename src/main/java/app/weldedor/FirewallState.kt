/*
 * Closed set of firewall messages: Metadata carries only metadata, while Config bundles flags,
 * ids, metadata and observers, each defaulting to false or null so callers pass only what they
 * set.
 */
package app.weldedor

import com.lantavia.webprotectiondns.sdk.commands.IOpenCloseTrafficObserver
import com.lantavia.webprotectiondns.sdk.commands.ITrafficObserver

sealed class FirewallState {
    class Metadata(val metaData: String?) : FirewallState()
    class Config(val isEnable: Boolean = false, val isFeatureRequest: Boolean = false,
                 val productId: String? = null, val whitelistId: String? = null,
                 val metadata: String? = null,
                 val trafficObserver: ITrafficObserver? = null,
                 val openCloseTrafficObserver: IOpenCloseTrafficObserver? = null) : FirewallState()
}
