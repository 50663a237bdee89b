/*
 * Sets up an Android VPN interface that routes a single private DNS address, and drives a tunnel
 * that answers DNS over HTTPS through it. The Factory establishes the interface and returns a
 * controller only when it gets a file descriptor. start then connects the tunnel over that
 * descriptor and applies route, pcap, reverse-DNS and DoH-transport settings. The DoH URL is
 * rebuilt from firewall and account state each time it is needed, and updateDohUrl pushes a new
 * one into a running tunnel. The tunnel and the descriptor are shared state that disconnect
 * clears, and the public mutating calls are synchronized on the controller.
 */
package dns.bridge

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import app.evrovio.logging.EvroVioLogger
import app.weldedor.Firewall
import backend.DNSResolver
import bd.CacheManager
import bd.DoHEventsHandler
import bd.TunnelUrlManager
import com.bd.android.connect.login.ConnectAccountUtils
import com.lantavia.evrovio.sdk.internals.InternalEvroVio
import com.lantavia.webprotectiondns.sdk.commands.IOpenCloseTrafficObserver
import com.lantavia.webprotectiondns.sdk.internal.service.LocalVPNService
import dns.benchmark.UrlServerProvider
import dns.blocking.BlockModeSettings
import ipversion.IpVersion
import ipversion.LogOutput
import inet.ipaddr.HostName
import inet.ipaddr.IPAddressString
import intra.DefaultDNS
import intra.Intra
import intra.Tunnel
import java.io.IOException
import java.util.Locale

class VpnTunnelController(
    private var vpnService: LocalVPNService,
    private var tunFd: ParcelFileDescriptor?
) {
    companion object Factory {

        /**
         * Returns null instead of throwing when the builder fails, so create can report failure by
         * returning no controller.
         */
        private fun establishVpn(vpnService: LocalVPNService): ParcelFileDescriptor? {
            EvroVioLogger.logDebugDefaultTag("establishing VPN connection ...")
            val pm = vpnService.applicationContext.packageManager
            val applicationName =
                pm.getApplicationLabel(vpnService.applicationContext.applicationInfo)
                    .toString()
            val pfd: ParcelFileDescriptor?
            return try {
                val vpnBuilder = vpnService
                    .buildNetworkSpecificBuilder()
                    .setSession(applicationName)
                    .setMtu(1500)
                    .addAddress(TunnelAddress.GATEWAY.make("10.111.222.%d"), 24)
                    .addRoute(TunnelAddress.DNS.make("10.111.222.%d"), 32)
                    .addDnsServer(TunnelAddress.DNS.make("10.111.222.%d"))

                pfd = vpnBuilder.establish()
                pfd
            } catch (e: Exception) {
                EvroVioLogger.logErrorDefaultTag("establishing vpn connection error: " + e.message)
                null
            }
        }

        fun create(vpnService: LocalVPNService): VpnTunnelController? {
            val tunFd = this.establishVpn(vpnService)

            if (tunFd == null) {
                return null
            }

            // The service receives the descriptor before the controller is built around it.
            vpnService.setTunnelDescriptor(tunFd)
            return VpnTunnelController(vpnService, tunFd)
        }
    }

    /**
     * These collaborators are handed to the tunnel library at connect time. dnsHandler wraps the
     * service and receives the traffic observer.
     */
    private val cacheManager: CacheManager = StrongDnsCache()
    private val urlManager: TunnelUrlManager = TunnelUrlProvider()
    private val eventsHandler: DoHEventsHandler = BlockedDomainHandler()
    private val dnsHandler = VpnBridge(vpnService)

    /**
     * Null until connectTunnel succeeds, and null again after disconnect or a failed URL update.
     * isConnected reports only whether this field is non-null.
     */
    private var tunnel: Tunnel? = null
    private var trafficObserver: IOpenCloseTrafficObserver? = null

    /**
     * Registers the current DoH URL and bootstrap IPs as an extra transport named "Preferred". A
     * failure is only logged, and the tunnel stays connected.
     */
    private fun addDohTransport() {
        var doHUrl: String? = null
        try {
            doHUrl = this.buildDohUrl()
            val ips = this.buildDohIps()
            EvroVioLogger.logDebugDefaultTag("Adding DOH Transport: url: $doHUrl, ips: $ips")
            Intra.addDoHTransport(this.tunnel, "Preferred", doHUrl, ips)
            EvroVioLogger.logDebugDefaultTag("new doh: url: $doHUrl, ips: $ips")
        } catch (e: Exception) {
            EvroVioLogger.logErrorDefaultTag("connect-tunnel: doh failure, url: $doHUrl")
        }
    }

    private fun applyTunnelSettings(dnsMode: Long) {
        val tun = this.tunnel

        // The settings need a live connection. If connectTunnel failed or the tunnel reports it is
        // not connected, start ends here without applying them.
        if (tun == null || !tun.isConnected) {
            EvroVioLogger.logDebugDefaultTag("Cannot add tunnel settings, tunnel is not connected")
            return
        }

        // setRoute runs first and also reapplies the tun mode. Each later resolver-based step
        // fetches the resolver again and skips itself when none is available.
        this.setRoute(dnsMode)
        this.applyPcapMode()
        this.setRdnsLocal()
        this.addDohTransport()
        this.translateRdns()
    }

    private fun connectTunnel(dnsMode: Long, blockMode: Long) {
        // Repeated start calls reuse the existing tunnel instead of connecting twice.
        if (this.tunnel != null) {
            return
        }

        val dnsServerUrl = this.buildDnsAddresses()

        this.dnsHandler.setOpenCloseObserver(this.trafficObserver)

        try {
            val doHUrl = this.buildDohUrl()
            EvroVioLogger.logDebugDefaultTag("Connect tunnel with url $doHUrl, dnsMode: $dnsMode, blockMode: $blockMode")

            // A missing descriptor passes fd 0. dnsServerUrl holds the tunnel-side IPv4 and IPv6
            // resolver endpoints on port 53.
            this.tunnel = Intra.connect(
                this.tunFd?.fd?.toLong() ?: 0L,
                1500L,
                dnsServerUrl,
                this.createDohDns(doHUrl),
                this.dnsHandler
            )
            // The library's log level follows the app's logging switch: 0 when logging is enabled
            // and 5 otherwise, for both arguments.
            val logLevel =
                if (EvroVioLogger.isLoggingEnabled) 0 else 5
            Intra.logLevel(logLevel, logLevel)
            this.setTunMode(dnsMode)
        } catch (e: Exception) {
            // Any failure tears down a partly connected tunnel and nulls it, so the guard above
            // allows a later retry.
            EvroVioLogger.logErrorDefaultTag("connect-tunnel - exception: ${e.message}")
            this.tunnel?.disconnect()
            this.tunnel = null
        }
    }

    /**
     * The default DNS gets the same bootstrap IPs as the added transport, the whitelist id as app
     * info, and the cache, block handler and URL provider held in the fields.
     */
    private fun createDohDns(doHUrl: String): DefaultDNS {

        return Intra.newDefaultDoHDNS(
            doHUrl,
            this.buildDohIps(),
            this.getAppInfo(),
            this.cacheManager,
            this.eventsHandler,
            this.urlManager
        )
    }

    private fun buildDohUrl(): String {

        // nextServer(false) may return null. In that case a fixed fallback host is used.
        var dohServer = UrlServerProvider.nextServer(false)

        if (dohServer == null) {
            dohServer = "dns.provider.example"
        }

        val productId = Firewall.getProductId()
        val metaData = Firewall.getMetaData()
        val isFeatureOnly = Firewall.isFeatureRequest()
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https").encodedAuthority(dohServer).appendPath("dns-query")
        if (!TextUtils.isEmpty(productId)) {
            uriBuilder.appendQueryParameter("product_id", productId)
        }

        if (!TextUtils.isEmpty(metaData)) {
            uriBuilder.appendQueryParameter("metadata", metaData)
        }

        uriBuilder.appendQueryParameter("feature_request", if (isFeatureOnly) "1" else "0")

        // Account identifiers are attached only to full requests, never to feature-only ones.
        if (!isFeatureOnly) {
            val extId2 =
                InternalEvroVio.extId2
            if (extId2 != null) {
                uriBuilder.appendQueryParameter("ext_id2", extId2)
            }

            val deviceId =
                ConnectAccountUtils.getDeviceId()
            if (deviceId != null) {
                uriBuilder.appendQueryParameter("device_id", deviceId)
            }
        }


        return uriBuilder.build().toString()
    }

    private fun buildDnsAddresses(): String? {
        val primaryDns = TunnelAddress.DNS.make("10.111.222.%d", 53)
        val secondaryDns = TunnelAddress.DNS.make("fd66:f83a:c650::%d", 53)
        return "$primaryDns,$secondaryDns"
    }

    /**
     * Joins the host addresses of the firewall's cached resolver entries with commas, so two
     * entries give "a,b". A null value or no entries give an empty string.
     */
    private fun buildDohIps(): String {
        val resolverEntries = Firewall.getCacheEntries().value
        if (resolverEntries == null) {
            return ""
        }
        val domainIpList = java.lang.StringBuilder()
        for (resolverEntry in resolverEntries) {
            if (domainIpList.length == 0) {
                domainIpList.append(resolverEntry.address.hostAddress)
            } else {
                domainIpList.append(",")
                    .append(resolverEntry.address.hostAddress)
            }
        }
        return domainIpList.toString()
    }

    /**
     * Returns null when the tunnel is absent or not connected, and logs any exception from the
     * lookup, so callers need only a null check.
     */
    private fun getRdnsResolver(): DNSResolver? {
        var rdnsResolver: DNSResolver? = null
        try {
            val tun = this.tunnel

            if (tun == null || !tun.isConnected) {
                EvroVioLogger.logDebugDefaultTag("Cannot get RDNS resolver, tunnel is not connected")
                return null
            }

            if (tunnel != null) {
                rdnsResolver = tunnel!!.resolver
            }
        } catch (e: Exception) {
            EvroVioLogger.logErrorDefaultTag("Exception while getting RDNS resolver: ${e.message}")
        }
        return rdnsResolver
    }

    private fun getAppInfo(): String? {
        return Firewall.getWhitelistId()
    }

    private fun translateRdns() {
        val rdnsResolver = this.getRdnsResolver()
        if (rdnsResolver != null) {
            // translate(false) is sent only when a resolver could be obtained.
            rdnsResolver.translate(false)
        }
    }

    private fun applyPcapMode() {

        // Library exceptions are logged here so the remaining settings steps still run.
        try {
            if (this.tunnel != null) {
                tunnel!!.setPcap(LogOutput.LogcatOutput.id)
            }
        } catch (e: Exception) {
            EvroVioLogger.logErrorDefaultTag("Exception while setting pcap mode: ${e.message}")
        }
    }

    private fun setRdnsLocal() {
        val rdnsResolver = this.getRdnsResolver()
        // All four arguments are null. When there is no resolver, the call is skipped.
        rdnsResolver?.setRdnsLocal(null, null, null, null)
    }

    /**
     * Requests both IP versions. The tun mode is reapplied in the same try block, so a route
     * failure also skips it.
     */
    private fun setRoute(dnsMode: Long) {
        try {
            if (this.tunnel != null) {
                this.tunnel!!.setRoute(IpVersion.IPv46.value())
            }
            this.setTunMode(dnsMode)
        } catch (e: Exception) {
            EvroVioLogger.logErrorDefaultTag("Exception while setting route: ${e.message}")
        }
    }

    private fun setTunMode(dnsMode: Long) {
        // The block mode is read from BlockModeSettings at call time. The blockMode passed to
        // start and updateDohUrl is only logged.
        this.tunnel?.setTunMode(dnsMode, BlockModeSettings.getInstance().mode, 0L)
    }

    /**
     * Disconnects the tunnel before closing the descriptor it reads from. A close error is logged,
     * and both fields are still cleared, so isConnected turns false.
     */
    @Synchronized
    fun disconnect() {
        if (this.tunnel != null) {
            this.tunnel!!.disconnect()
            EvroVioLogger.logDebugDefaultTag("Tunnel disconnect")
        }

        if (this.tunFd != null) {
            try {
                this.tunFd!!.close()
            } catch (e: IOException) {
                EvroVioLogger.logErrorDefaultTag("Error closing vpn adapter: ${e.message}")
            }
        }
        this.tunFd = null
        this.tunnel = null
    }

    /**
     * Takes effect only on the next connectTunnel, which hands the observer to dnsHandler.
     */
    fun setTrafficObserver(observer: IOpenCloseTrafficObserver?) {
        this.trafficObserver = observer
    }

    fun getDnsHandler(): VpnBridge {
        return this.dnsHandler
    }

    /**
     * True once a tunnel object exists, even if it later reports that it is not connected.
     */
    fun isConnected(): Boolean {
        return this.tunnel != null
    }

    /**
     * Connects, then configures. A second call skips the connect but applies all settings again to
     * the live tunnel.
     */
    @Synchronized
    fun start(dnsMode: Long, blockMode: Long) {
        this.connectTunnel(dnsMode, blockMode)
        this.applyTunnelSettings(dnsMode)
    }

    @Synchronized
    fun updateDohUrl(dnsMode: Long, blockMode: Long, proxyMode: Long) {
        EvroVioLogger.logDebugWithTag(
            "FIRESTACK_LOG",
            "Updated Doh URL"
        )

        // Without a descriptor, whether after disconnect or never set, the tunnel has nothing to
        // attach to.
        if (this.tunFd == null) {
            EvroVioLogger.logDebugDefaultTag("updateDohUrl tunFd=null")
            return
        }

        // With no tunnel, this connects instead, and connectTunnel builds a fresh URL itself. The
        // other settings are not applied on this path.
        if (this.tunnel == null) {
            EvroVioLogger.logDebugDefaultTag("updateDohUrl tunnel=null, call connectTunnel")
            this.connectTunnel(dnsMode, blockMode)
            return
        }

        val doHUrl = this.buildDohUrl()
        EvroVioLogger.logDebugDefaultTag("updateDohUrl getDoHUrl=$doHUrl")

        try {
            // A running tunnel switches its system DNS to the new URL. On failure the tunnel is
            // dropped, so the next update reconnects through the branch above.
            Intra.setSystemDNS(this.tunnel, doHUrl)
            EvroVioLogger.logDebugDefaultTag("Connect tunnel with url $doHUrl, dnsMode: $dnsMode, blockMode:$blockMode, proxyMode:$proxyMode")
        } catch (e: Exception) {
            EvroVioLogger.logErrorDefaultTag("updateDohUrl - exception: ${e.message}")
            this.tunnel?.disconnect()
            this.tunnel = null
        }
    }

    // Host number filled into the tunnel's address templates
    private enum class TunnelAddress(private val value: Int) {
        GATEWAY(1),
        DNS(3);

        /**
         * Fills the host number into a printf template and normalizes it through HostName. For
         * example, GATEWAY with "10.111.222.%d" gives 10.111.222.1.
         */
        fun make(template: String): String {
            val address = String.format(Locale.ROOT, template, value)
            return HostName(address).toString()
        }

        /**
         * Does the same with a port attached. The text is parsed as an IP address first, so the
         * template must produce a literal address.
         */
        fun make(template: String, port: Int): String {
            val address = String.format(Locale.ROOT, template, value)
            return HostName(IPAddressString(address).address, port).toString()
        }
    }
}
