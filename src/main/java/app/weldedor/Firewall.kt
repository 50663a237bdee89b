/*
 * Singleton holding the DNS firewall settings (product id, whitelist id, whitelisted apps,
 * feature-request flag, metadata) and passing VPN start/stop and observer registration on to
 * VpnController. initialize runs start, which sets the DNS host from a resource, loads the native
 * library and marks the firewall active, then stores the ids. Setters that change filtering input
 * call VpnController.refresh so the running VPN picks them up. The DNS engine and cache are built
 * lazily from the EvroVioProvider context on first use.
 */
package app.weldedor

import android.net.VpnService
import app.evrovio.logging.EvroVioLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.chilisecurity.security.R
import com.bd.android.shared.crash.ICrashReporter
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.webprotectiondns.sdk.commands.IOpenCloseTrafficObserver
import com.lantavia.webprotectiondns.sdk.commands.ITrafficObserver
import com.lantavia.webprotectiondns.sdk.internal.service.VpnController
import dns.DnsHolder
import dns.benchmark.DnsQueryData
import dns.status.DnsCacheStatus
import dns.cache.DnsCache

object Firewall {
    private var firewallActive = false
    private var crashReporter: ICrashReporter? = null

    private lateinit var productId: String
    private var metaData: String? = null
    private var featureRequest = false
    private var whitelistId: String = ""

    /**
     * Built on first access; the `!!` throws if EvroVioProvider has no context at that moment.
     */
    private val engine by lazy { DnsHolder(EvroVioProvider.getContext()!!) }
    private val whitelistedApps = HashSet<String>()
    private val dnsCache by lazy { DnsCache(EvroVioProvider.getContext()!!) }
    /**
     * Seeded with whatever DnsHolder.dnsHost holds when this object is first touched, which can be
     * before start overwrites it from the resource.
     */
    private val currentUrls = MutableLiveData<String>(DnsHolder.dnsHost)
    private val blockedDomains = MutableLiveData<DnsQueryData>()

    // Falls back to the product id when no whitelist id is set
    private val whitelistIdResolved: String
        get() = whitelistId.ifEmpty { productId }

    /**
     * If no context is available, dnsHost keeps its previous value. Apps are added to the existing
     * set rather than replacing it, so repeated calls accumulate until reset.
     */
    fun start(whitelistedApps: Set<String>, crashReporter: ICrashReporter?) {
        EvroVioProvider.getContext()?.let {
            DnsHolder.dnsHost = it.getString(R.string.dns_host)
        }
        loadNativeLibrary()

        firewallActive = true
        this.crashReporter = crashReporter
        this.whitelistedApps.addAll(whitelistedApps)
    }

    @JvmStatic
    fun initialize(
        whitelistedApps: Set<String>,
        productId: String,
        whitelistId: String,
        crashReporter: ICrashReporter?
    ) {
        // start runs before the ids are stored, so productId stays uninitialized while start
        // executes.
        this.start(whitelistedApps, crashReporter)
        this.productId = productId
        this.whitelistId = whitelistId
    }

    fun getEngineInstance() = engine

    private fun loadNativeLibrary() {
        System.loadLibrary("DNSCacheLib")
        EvroVioLogger.logDebugWithTag("cache", "DNSCacheLib loaded")
    }


    /**
     * Returns code 3 with no intent when there is no context, and 1 with the system consent intent
     * when the user has not yet approved the VPN. Otherwise it returns VpnController.startVpn's
     * code with a null intent.
     */
    fun prepareVpn(isParental: Boolean): FirewallResult {
        val context = EvroVioProvider.getContext() ?: return FirewallResult(3, null)
        val prepareVpnIntent = VpnService.prepare(context)
        if (prepareVpnIntent == null)
            return FirewallResult(VpnController.startVpn(context, isParental), null)
        return FirewallResult(1, prepareVpnIntent)
    }

    fun stopVpnService() {
        val context = EvroVioProvider.getContext() ?: return
        VpnController.stopVpn(context)
    }

    /**
     * productId becomes "" rather than uninitialized, so getProductId returns "" afterwards.
     * metaData, the engine and the VPN itself are left untouched.
     */
    fun reset() {
        firewallActive = false
        productId = ""
        whitelistId = ""
        featureRequest = false
        whitelistedApps.clear()
        crashReporter = null


    }

    /**
     * Only detaches the traffic observer; the VPN keeps running.
     */
    fun disableFirewall() {
        EvroVioLogger.logDebugDefaultTag("call disableFirewall")
        VpnController.clearTrafficObserver()
    }

    /**
     * Only detaches the open/close observer; it does not stop the VPN.
     */
    fun stopFirewall() {
        VpnController.clearOpenCloseObserver()
    }

    fun enableFirewall(iTrafficObserver: ITrafficObserver) {
        EvroVioLogger.logDebugDefaultTag("call enableFirewall")
        VpnController.setTrafficObserver(iTrafficObserver)

    }

    fun enableOpenCloseTrafficObserver(iOpenCloseTrafficObserver: IOpenCloseTrafficObserver) {
        EvroVioLogger.logDebugDefaultTag("call enableOpenCloseTrafficObserver")
        VpnController.setOpenCloseObserver(iOpenCloseTrafficObserver)

    }

    fun getCacheEntries(): LiveData<List<DnsHolder.StrongDnsServer>> =
        engine.servers

    fun getWhitelistedApps(): List<String> = whitelistedApps.toList()

    fun isFeatureRequest() = featureRequest
    fun isActive() = firewallActive
    /**
     * Always returns null.
     */
    fun getStatus(): DnsCacheStatus? = null
    fun getTunnelStateLiveData(): LiveData<String> = TunnelStateStore.getTunnelStateUpdates()
    fun getTunnelState(): String = TunnelStateStore.tunnelState

    /**
     * Null only until initialize or setProductId first assigns a value.
     */
    fun getProductId(): String? = if (::productId.isInitialized) productId else null
    fun getWhitelistId(): String = whitelistIdResolved
    fun getMetaData(): String? = metaData

    fun setFeatureRequest(featureRequest: Boolean) {
        this.featureRequest = featureRequest
        VpnController.refresh()
    }

    /**
     * Unlike the other setters, this one does not trigger VpnController.refresh.
     */
    fun setMetaData(metaData: String?) {
        this.metaData = metaData
    }

    fun setProductId(productId: String) {
        this.productId = productId
        VpnController.refresh()
    }

    fun setWhitelistId(whitelistId: String) {
        this.whitelistId = whitelistId
        VpnController.refresh()
    }

    fun addCurrentUrl(currentUrl: String) {
        // postValue works from any thread; several posts before the main thread runs may collapse
        // into the last one.
        currentUrls.postValue(currentUrl)
    }
}
