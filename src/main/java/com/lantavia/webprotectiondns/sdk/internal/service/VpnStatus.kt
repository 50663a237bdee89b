/*
 * Snapshot returned by VpnController.getStatus: the selected tunnel, whether the service's
 * controller runs, and the last connection status.
 */
package com.lantavia.webprotectiondns.sdk.internal.service

import app.productmode.ProtectionType as ProtectionMode

/**
 * @property requested the tunnel selected by the user
 */
internal class VpnStatus(
    requested: String,
    isEnabled: Boolean,
    connectionState: LocalVPNService.ConnectionStatus?
) {
    var requested: String = ProtectionMode.OFF.value
    var isEnabled: Boolean = isEnabled
    var connectionState: LocalVPNService.ConnectionStatus? = connectionState

    /**
     * requested starts as OFF, but this always overwrites it with the constructor argument.
     */
    init {
        this.requested = requested
    }
}
