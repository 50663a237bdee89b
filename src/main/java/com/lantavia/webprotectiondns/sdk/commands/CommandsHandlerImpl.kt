/*
 * Routes web protection commands to the Firewall tunnel layer and answers each one through its own
 * callback. sendWPCommand hands each command type to a handler. Start, stop and pause commands are
 * held in sets and answered later, when the tunnel state LiveData observer sees the state change.
 * Queries and whitelist edits run on Dispatchers.Default and answer on the main thread. The
 * modules manager listener drives enablement: feature updates register or unregister the status
 * and blocked-domain observers, and config events set up or tear down the firewall, after
 * registerModuleListener has hooked everything in and initialized Firewall and WhitelistDb.
 */
package com.lantavia.webprotectiondns.sdk.commands

import android.app.Activity
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import app.evrovio.logging.EvroVioLogger
import app.events2.EventDispatcher
import app.productmode.ProtectionType
import app.sdk.CloudSdk
import app.weldedor.BlockedDomainBus
import app.weldedor.Firewall
import app.weldedor.FirewallState
import app.weldedor.ScanReportClient
import app.weldedor.TunnelStateStore
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import com.lantavia.evrovio.sdk.core.TunnelBridge
import com.lantavia.evrovio.sdk.core.wrapFullError
import com.lantavia.webprotectiondns.sdk.internal.db.WhitelistDb
import com.lantavia.webprotectiondns.sdk.internal.service.VpnController
import dns.benchmark.DnsQueryData
import dns.benchmark.DomainsWhitelistSettings
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so the pending command sets and the last seen tunnel status are shared by every
 * caller in the process.
 */
object CommandsHandlerImpl : CommandsHandler {
    private const val TAG = "FentaRelManager"
    /**
     * Request code passed to startActivityForResult with the VPN consent intent; whoever handles
     * the activity result must match this value.
     */
    private const val REQUEST_VPN_PERMISSION_CODE = 300

    /**
     * Start commands waiting for the tunnel to leave OFF. announceStatusChangedOnCommands answers
     * and removes them, or startProtection removes one on an immediate error. The same command
     * object added twice is held once.
     */
    private val startCmdsList = CopyOnWriteArraySet<WEB_PROTECTION.CMD_START_PROTECTION>()

    /**
     * Stop commands waiting for the tunnel to report OFF.
     */
    private val stopCmdsList = CopyOnWriteArraySet<WEB_PROTECTION.CMD_STOP_PROTECTION>()

    /**
     * Pause commands stay here across both halves of a pause: they get PAUSED when the tunnel
     * reports OFF, and they are removed only on a later non-OFF state (RESUMED) or when the
     * delayed prepareVpn fails.
     */
    private val pauseCmdsList = CopyOnWriteArraySet<WEB_PROTECTION.CMD_PAUSE_PROTECTION>()

    /**
     * The last status the observer acted on; a repeated emission of the same value is ignored.
     */
    private var mCurrentTunnelStatus: String = ""

    /**
     * Set to true by registerModuleListener and never reset in this object, not even by cleanup.
     */
    var isModuleInitialized = false
        private set

    /**
     * Latest feature set from onFeaturesUpdated. Each update replaces it and nothing is merged.
     */
    var lastFeatures: Set<String> = setOf()

    /**
     * Decides whether another tunnel may start, stopping the web protection tunnel first when it is running.
     */
    private val mTunnelBridgeListener = object : TunnelBridge.TunnelBridgeListener {
        // Suspends until the stop command's callback answers and returns true only for a Success,
        // so a failed stop keeps the other tunnel from starting. When the state is already OFF it
        // returns true at once without sending anything.
        override suspend fun canStart(): Boolean {
            /* We also have to stop the tunnel, if the case to be able to continue the VPN actions */
            if (tunnelStatus != ProtectionType.OFF.value) {
                return suspendCoroutine { cont ->
                    CloudSdk.sendCommand(WEB_PROTECTION.CMD_STOP_PROTECTION { response ->
                        cont.resume(response is EvroVioResponse.Success)
                    })
                }
            }

            return true
        }
    }

    /**
     * This listener is waiting to receive events and feature updates from the modules manager.
     */
    private val mModuleListener = object : ModulesManager.ModuleListener {
        // Runs cleanup with its default, so the WhitelistDb and Firewall instances are not
        // invalidated on dispose.
        override fun dispose() {
            cleanup()
        }

        override fun getSdkVersion(): String {
            return "FentaRelDNSSDK: 2.1.149"
        }

        // Config events enable or disable the firewall. Metadata events only replace the metadata
        // and leave the rest of the config as it is. Any other event type is ignored.
        override fun eventReceived(data: Any) {
            if (data is FirewallState.Config) {
                // in case the FentaRel is enable we should enable the traffic observer and start it.
                if (data.isEnable) {
                    setTrafficObserverState(
                        data.isEnable,
                        data.isFeatureRequest,
                        data.productId,
                        data.whitelistId,
                        data.metadata,
                        data.trafficObserver,
                        data.openCloseTrafficObserver)
                } else {
                    // If the WP is disabled, we reset the stored tunnel state
                    TunnelStateStore.tunnelState = ProtectionType.OFF.value
                    // With all defaults this takes the disable branch of enableTrafficObserver:
                    // feature request off, metadata cleared, firewall disabled and stopped, and
                    // parental mode set to false.
                    setTrafficObserverState()
                }
            } else if (data is FirewallState.Metadata) {
                Firewall.setMetaData(data.metaData)
            }
        }

        // Auto-start runs on every update, before the enable check. Listeners and enable state
        // change only when the computed flag differs from the stored EvroVioSettings value.
        // Example: features {"ncc_lite"} with a stored false sets the flag to true and registers
        // the observers, but auto-start does nothing because it needs "security".
        override fun onFeaturesUpdated(features: Set<String>) {
            lastFeatures = features
            val isFeatureEnabled = features.any { it == "security" || it == "ncc_full" || it == "ncc_lite"}
            autoStartWPTunnelIfNecessary(features)
            if (isFeatureEnabled != EvroVioSettings.fentaRelState) {
                EvroVioSettings.fentaRelState = isFeatureEnabled
                toggleListeners(isFeatureEnabled)
                // setEnableState acts only on false, stopping the VPN service and disabling the
                // firewall. For true, only the observer registration above takes effect.
                setEnableState(isFeatureEnabled)
            }
        }
    }

    /**
     * Read fresh from Firewall on every access, unlike mCurrentTunnelStatus, which holds only the
     * observer's last value.
     */
    private val tunnelStatus: String
        get() = Firewall.getTunnelState()

    /**
     * Callback used to be notified about VPN changed status.
     */
    private val mStatusChangedObserver = Observer<String> { value ->
        if (value == mCurrentTunnelStatus) {
            return@Observer
        }

        // Stored before anything is dispatched, so the steps below run once for each distinct
        // value.
        mCurrentTunnelStatus = value

        // EVT_ON_STATUS_CHANGE is true only when the tunnel state matches the current mode: SOLDENO
        // in parental mode, WEB_PROTECTION otherwise. Any other non-OFF state reports false.
        val isTrustedProductMode =
            if (app.productmode.ProductMode.isParental()) ProtectionType.SOLDENO.value else ProtectionType.WEB_PROTECTION.value
        EventDispatcher.dispatch(
            WEB_PROTECTION.EVT_ON_STATUS_CHANGE(
                value == isTrustedProductMode
            )
        )
        EvroVioLogger.logDebugWithTag(
            TAG,
            "Notify EVT_ON_STATUS_CHANGE. Status: $value"
        )

        // The event carries only event_id and no state value; receivers must get the state some
        // other way.
        val event = JSONObject().apply {
            put("event_id", "tunnel_state_changed")
        }
        ModulesManager.sendEvent(event)

        // When the tunnel status changed, notify the listeners about it.
        announceStatusChangedOnCommands(value)
    }

    /**
     * Callback used to be notified about a domain blocked event.
     */
    private val mDomainBlockedObserver = object : BlockedDomainBus.DomainBlockedObserver {
        // In parental mode the full query details go to ModulesManager as JSON. Otherwise only the
        // domain and its threats go out as EVT_DOMAIN_BLOCKED. The mode is read for each event, so
        // a mode switch applies to the next blocked domain.
        override fun onDomainBlocked(dnsQueryData: DnsQueryData) {
                val isParental = app.productmode.ProductMode.isParental()
                EvroVioLogger.logDebugWithCaller("BLOCKED DOMAIN - mDomainBlockedObserver - data: $dnsQueryData -> isParental: $isParental")
            if (isParental) {
                val event = JSONObject().apply {
                    put("event_id", "send_soldeno_evt")
                    put("domain", dnsQueryData.domain)
                    put("blockedThreats", JSONArray(dnsQueryData.blockedThreats))
                    put("categories", JSONArray(dnsQueryData.categories))
                    put("blockedReason", dnsQueryData.blockedReason)
                    put("extraData", dnsQueryData.extraData)
                }
                ModulesManager.sendEvent(event)
            } else {
                EventDispatcher.dispatch(
                    WEB_PROTECTION.EVT_DOMAIN_BLOCKED(
                        dnsQueryData.domain,
                        dnsQueryData.blockedThreats
                    )
                )
            }
        }
    }

    /**
     * A public entry that forwards every argument unchanged. Calling it with no arguments disables
     * and stops the firewall.
     */
    fun setTrafficObserverState(
        enable: Boolean = false,
        featureRequest: Boolean = false,
        productId: String? = null,
        whitelistId: String? = null,
        metadata: String? = null,
        observer: ITrafficObserver? = null,
        openCloseTrafficObserver: IOpenCloseTrafficObserver? = null
    ) {
        enableTrafficObserver(enable, featureRequest, productId, whitelistId, metadata, observer, openCloseTrafficObserver)
    }

    /**
     * isFeatureRequest sets parental mode in both branches. Enabling needs both productId and
     * metadata; if either is null, nothing is configured and nothing is turned off. whitelistId is
     * optional, and each observer is attached only when it is non-null.
     */
    private fun enableTrafficObserver(
        isEnable: Boolean = false,
        isFeatureRequest: Boolean = false,
        productId: String? = null,
        whitelistId: String? = null,
        metadata: String? = null,
        trafficObserver: ITrafficObserver? = null,
        openCloseTrafficObserver: IOpenCloseTrafficObserver? = null
    ) {
        EvroVioLogger.logDebugDefaultTag("enableTrafficObserver")
        // Set before the branch, so the disable path with its default false always leaves parental
        // mode off. This is why pauseProtection saves the mode and restores it after stopping.
        app.productmode.ProductMode.setParental(isFeatureRequest)
        when {
            isEnable -> {
                // in case the FentaRel is enable we should enable the traffic observer
                if (productId != null && metadata != null) {
                    EvroVioLogger.logDebugDefaultTag("setProductId $productId")
                    Firewall.setProductId(productId)
                    EvroVioLogger.logDebugDefaultTag("setFeatureRequest $isFeatureRequest")
                    Firewall.setFeatureRequest(isFeatureRequest)
                    EvroVioLogger.logDebugDefaultTag("setMetaData $metadata")
                    Firewall.setMetaData(metadata)

                    if (whitelistId != null) {
                        Firewall.setWhitelistId(whitelistId)
                    }
                    trafficObserver?.also { Firewall.enableFirewall(it) }
                    openCloseTrafficObserver?.also { Firewall.enableOpenCloseTrafficObserver(it) }
                }
            }
            else -> {
                EvroVioLogger.logDebugDefaultTag("setFeatureRequest $isFeatureRequest")
                // Forced to false whatever argument was passed.
                Firewall.setFeatureRequest(false)
                EvroVioLogger.logDebugDefaultTag("setMetaData $metadata")
                Firewall.setMetaData(null)
                // The firewall is disabled first and then stopped; both calls run even if it was
                // never enabled.
                Firewall.disableFirewall()
                Firewall.stopFirewall()
            }
        }
    }

    /**
     * Starts the configuration and the initialization of the web protection module.
     */
    private fun initFentaRel() {
        // A missing client id or module whitelist id becomes an empty string instead of stopping
        // initialization.
        val nimbusClientId = EvroVioProvider.getNimbusClientId() ?: ""
        val whitelistId = wpModule?.whitelistId ?: ""

        // initialize all the needed instances for the FentaRel sdk
        Firewall.initialize(
            setOf(), nimbusClientId, whitelistId,
            EvroVioProvider.getConfig()?.crashReporter)

        // Without a context, WhitelistDb is left uninitialized.
        EvroVioProvider.getContext()?.let { WhitelistDb.initialize(it) }
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN consent to this app, so null
     * means installed. A missing context gives false.
     */
    private fun isProfileInstalled(): Boolean {
        return EvroVioProvider.getContext()?.run {
            VpnService.prepare(this) == null
        } == true
    }

    /**
     * Register an event by name for listening on distinct fired events.
     */
    private fun registerEvents() {
        EvroVioLogger.logDebugWithTag(TAG, "Registering FentaRel events")
        registerOnStatusChangeEvent()
        registerOnDomainBlockedEvent()
    }

    /**
     * A non-OFF state answers every pending start with Success and every pending pause with
     * RESUMED, removing both. OFF answers pending stops and tells pending pauses PAUSED but keeps
     * them. Example: a pause stops the tunnel and OFF gives PAUSED; after the delay a non-OFF
     * state gives RESUMED and the command is dropped. Any non-OFF value counts here, SOLDENO
     * included.
     */
    private fun announceStatusChangedOnCommands(tunnelStatus: String) {
        if (tunnelStatus != ProtectionType.OFF.value) {
            startCmdsList.forEach {
                it.callback.invoke(
                    EvroVioResponse.Success(Unit).log(it)
                )
                // Removing inside forEach does not disturb the loop, because the copy-on-write
                // iterator walks a snapshot.
                startCmdsList.remove(it)
            }

            pauseCmdsList.forEach {
                it.callback.invoke(
                    EvroVioResponse.Success(PauseStatus.RESUMED).log(it)
                )
                pauseCmdsList.remove(it)
            }
        } else {
            stopCmdsList.forEach {
                it.callback.invoke(EvroVioResponse.Success(Unit).log(it))
                stopCmdsList.remove(it)
            }

            pauseCmdsList.forEach {
                it.callback.invoke(
                    EvroVioResponse.Success(
                        PauseStatus.PAUSED
                    ).log(it)
                )
            }
        }
    }

    /**
     * Launches the consent dialog only when prepare returns an intent. If consent already exists,
     * nothing happens.
     */
    private fun requestProfileInstall(activity: Activity) {
        EvroVioProvider.getContext()?.run {
            VpnService.prepare(this)?.also {
                activity.startActivityForResult(it, REQUEST_VPN_PERMISSION_CODE)
            }
        }
    }

    /**
     * Returns null on success. A running VpnController gives AlreadyStarted without calling
     * prepareVpn. Otherwise errCode 1 maps to NoVpnPermission, 2 to AlreadyStarted, 0 to success
     * and any other code to Unknown.
     */
    private fun startFentaRel(): FentaRelError? {
        return when {
            VpnController.getStatus().isEnabled -> FentaRelError.AlreadyStarted
            else -> when (
                Firewall.prepareVpn(
                    app.productmode.ProductMode.isParental()
                ).errCode
            ) {
                1 -> FentaRelError.NoVpnPermission
                2 -> FentaRelError.AlreadyStarted
                0 -> null
                else -> FentaRelError.Unknown
            }
        }
    }

    /**
     * 1. Stops the tunnel service
     * 2. Disables the traffic observer
     */
    private fun stopFentaRel() {
        // Pending stop commands are not answered here; the status observer answers them when it
        // sees OFF. The default enableTrafficObserver call then disables the firewall and clears
        // parental mode.
        Firewall.stopVpnService()
        enableTrafficObserver()
    }

    /**
     * Called from onFeaturesUpdated only when the feature flag changes, so registering and
     * unregistering alternate.
     */
    private fun toggleListeners(shouldRegister: Boolean) {
        if (shouldRegister) {
            registerEvents()
        } else {
            unregisterEvents()
        }
    }

    /**
     * Unregister an event by name for listening on distinct fired events.
     */
    private fun unregisterEvents() {
        EvroVioLogger.logDebugWithTag(TAG, "Unregistering FentaRel events")
        unregisterOnStatusChangeEvent()
        unregisterOnDomainBlockedEvent()
    }

    /**
     * No result from addDomains is checked. The callback reports Success once the call returns.
     */
    override fun addWhitelistDomains(cmd: WEB_PROTECTION.CMD_ADD_WHITELIST_DOMAINS) {
        // start the execution of the method
        CoroutineScope(Dispatchers.Default).launch {
            // adds the domain to whitelist
            DomainsWhitelistSettings.addDomains(cmd.domains)

            // send to sdk
            withContext(Dispatchers.Main) {
                // The callback is delivered on the main thread, as in the other background
                // commands.
                cmd.callback.invoke(EvroVioResponse.Success(Unit).log(cmd))
            }
        }
    }

    /**
     * Restarts web protection only when all three hold: the user is logged in, the last stored
     * tunnel state is WEB_PROTECTION, and the security feature is present. The outcome is only
     * logged. Example: a stored state of SOLDENO with security present does nothing.
     */
    fun autoStartWPTunnelIfNecessary(features: Set<String>) {
        val lastTunnelState = TunnelStateStore.tunnelState
        val isLoggedIn = CloudSdk.isLoggedIn
        val tunnelStateCondition = (lastTunnelState == ProtectionType.WEB_PROTECTION.value)
        val hasSecurityFeature = features.contains("security")
        EvroVioLogger.logDebugWithTag("LOG_GEO","START autoStartWPTunnelIfNecessary -> lastTunnelState:$lastTunnelState and isLoggedIn:$isLoggedIn and hasSecurityFeature:$hasSecurityFeature")
        if (isLoggedIn && tunnelStateCondition && hasSecurityFeature) {
            // Goes through sendWPCommand, so this command joins startCmdsList like a start issued
            // by a caller.
            sendWPCommand(WEB_PROTECTION.CMD_START_PROTECTION { result ->
                when (result) {
                    is EvroVioResponse.Success -> EvroVioLogger.logDebugWithTag("LOG_GEO","[autoStartWPTunnelIfNecessary] LOG_GEO: SUCCESS: ${result.response}")
                    is EvroVioResponse.Error -> EvroVioLogger.logErrorWithTag("LOG_GEO","[autoStartWPTunnelIfNecessary] LOG_GEO: ERROR: ${result.error}")
                }
            })
        }
    }

    /**
     * The event drop is launched in the background and may finish after the synchronous steps
     * below. Only invalidateInstances=true clears WhitelistDb and resets Firewall;
     * registerModuleListener runs initialization again in either case.
     */
    fun cleanup(invalidateInstances: Boolean = false) {
        GlobalScope.launch(Dispatchers.Default) {
            WhitelistDb.getInstance().dao.dropEvents()
        }

        enableTrafficObserver()

        // stopFentaRel calls enableTrafficObserver again, so the disable path runs twice in a row.
        stopFentaRel()

        if (invalidateInstances) {
            WhitelistDb.clearInstance()
            Firewall.reset()
        }
    }

    override fun getProfileInstalled(cmd: WEB_PROTECTION.CMD_PROFILE_INSTALLED) {
        // Answers at once on the calling thread, unlike the background queries.
        cmd.callback.invoke(EvroVioResponse.Success(isProfileInstalled()).log(cmd))
    }

    /**
     * The ScanReportClient result, whether success or error, is passed on as it is, only logged
     * against the command.
     */
    override fun getScanReport(cmd: WEB_PROTECTION.CMD_GET_SCAN_REPORT) {
        // execute the needed operation on a scope
        CoroutineScope(Dispatchers.Default).launch {
            // gets the needed result
            val result = ScanReportClient.getScanReport(cmd.fromDate, cmd.toDate)

            // return the result on the main thread
            withContext(Dispatchers.Main) {
                // send to sdk
                cmd.callback.invoke(result.log(cmd))
            }
        }
    }

    /**
     * Reads Firewall directly, so it does not depend on the status observer being registered.
     */
    override fun getStatus(cmd: WEB_PROTECTION.CMD_GET_STATUS) {
        // Any state other than OFF counts as running, including the SOLDENO tunnel.
        cmd.callback.invoke(EvroVioResponse.Success(tunnelStatus != ProtectionType.OFF.value).log(cmd))
    }

    /**
     * Uses the same pattern as getScanReport, with the command's count and date range.
     */
    override fun getThreats(cmd: WEB_PROTECTION.CMD_GET_THREATS) {
        // execute the needed operation on a scope
        CoroutineScope(Dispatchers.Default).launch {
            // gets the needed result
            val result = ScanReportClient.getThreats(cmd.count, cmd.fromDate, cmd.toDate)

            // return the result on the main thread
            withContext(Dispatchers.Main) {
                // send to sdk
                cmd.callback.invoke(result.log(cmd))
            }
        }
    }

    /**
     * Passes the count and a single date instead of a range.
     */
    override fun getTopCategories(cmd: WEB_PROTECTION.CMD_GET_TOP_CATEGORIES) {
        // execute the needed operation on a scope
        CoroutineScope(Dispatchers.Default).launch {
            // gets the needed result
            val result = ScanReportClient.getTopCategories(cmd.count, cmd.date)

            // return the result on the main thread
            withContext(Dispatchers.Main) {
                // send to sdk
                cmd.callback.invoke(result.log(cmd))
            }
        }
    }

    /**
     * Answers Success with whatever list DomainsWhitelistSettings returns.
     */
    override fun getWhitelistedDomains(cmd: WEB_PROTECTION.CMD_GET_WHITELIST_DOMAINS) {
        // start the execution of the method
        CoroutineScope(Dispatchers.Default).launch {
            // send to sdk
            val domains = DomainsWhitelistSettings.getWhitelistedDomains()

            withContext(Dispatchers.Main) {
                cmd.callback.invoke(EvroVioResponse.Success(domains).log(cmd))
            }
        }
    }

    /**
     * Stops now and schedules the restart after cmd.seconds on the calling thread's Looper, so it
     * must be called from a thread that has one. Parental mode is saved and restored because
     * stopFentaRel resets it, so the restart prepares the same tunnel type. Success replies come
     * through the status observer. With 0 seconds the restart is still posted, not run inline.
     */
    override fun pauseProtection(cmd: WEB_PROTECTION.CMD_PAUSE_PROTECTION) {
        pauseCmdsList.add(cmd)
        val wasParental = app.productmode.ProductMode.isParental()
        stopFentaRel()
        app.productmode.ProductMode.setParental(wasParental)

        // delay before enabling the tunnel
        Handler(Looper.myLooper()!!).postDelayed({
            when (
                Firewall.prepareVpn(
                    app.productmode.ProductMode.isParental()
                ).errCode
            ) {
                1 -> {
                    pauseCmdsList.forEach {
                        it.callback.invoke(
                            FentaRelError.NoVpnPermission.wrapFullError(
                            ).log(it)
                        )
                        pauseCmdsList.remove(it)
                    }
                }
                0 -> {}
                else -> {
                    pauseCmdsList.forEach {
                        it.callback.invoke(
                            FentaRelError.Unknown.wrapFullError(
                            ).log(it)
                        )
                        pauseCmdsList.remove(it)
                    }
                }
            }
        }, TimeUnit.SECONDS.toMillis(cmd.seconds))
    }

    /**
     * Registers the module and tunnel listeners and initializes the web protection module.
     */
    fun registerModuleListener() {
        // Listeners are hooked before initFentaRel runs, and isModuleInitialized turns true only
        // after Firewall and WhitelistDb have been initialized.
        ModulesManager.registerListener(mModuleListener)
        TunnelBridge.setWPListener(mTunnelBridgeListener)
        initFentaRel()
        isModuleInitialized = true
    }

    fun registerOnDomainBlockedEvent() {
        EvroVioLogger.logDebugWithTag(TAG, "Registering onDomainBlockedEvent")
        // Called from registerEvents when the feature flag turns on.
        BlockedDomainBus.addObserver(mDomainBlockedObserver)
    }

    fun registerOnStatusChangeEvent() {
        // Registration is skipped when the firewall is inactive or when the LiveData already has
        // any observer, even one that is not mStatusChangedObserver. The check runs on the calling
        // thread; observeForever must run on the main thread, hence the post.
        if (Firewall.isActive() && !Firewall.getTunnelStateLiveData().hasObservers()) {
            EvroVioLogger.logDebugWithTag(TAG, "Registering onStatusChangeEvent")
            Handler(Looper.getMainLooper()).post {
                Firewall.getTunnelStateLiveData().observeForever(mStatusChangedObserver)
            }
        }
    }

    override fun removeWhitelistDomains(cmd: WEB_PROTECTION.CMD_REMOVE_WHITELIST_DOMAINS) {
        // start the execution of the method
        CoroutineScope(Dispatchers.Default).launch {
            // removes the domain from whitelist
            DomainsWhitelistSettings.removeDomains(cmd.domains)

            // send to sdk
            withContext(Dispatchers.Main) {
                // Reports Success once removeDomains returns; no result is checked.
                cmd.callback.invoke(EvroVioResponse.Success(Unit).log(cmd))
            }
        }
    }

    /**
     * A profile that is already granted gives an AlreadyInstalled error. Otherwise Success means
     * only that the dialog was launched, not that the user accepted; the outcome comes back as an
     * activity result with REQUEST_VPN_PERMISSION_CODE.
     */
    override fun requestVPNPermission(cmd: WEB_PROTECTION.CMD_REQUEST_VPN_PERMISSION) {
        if (isProfileInstalled()) {
            cmd.callback.invoke(
                FentaRelError.AlreadyInstalled.wrapFullError().log(cmd))
        } else {
            requestProfileInstall(cmd.activity)
            cmd.callback.invoke(EvroVioResponse.Success(Unit).log(cmd))
        }
    }

    /**
     * Each command type listed is passed to its handler. A type not listed falls through the when
     * and gets no callback. Handlers answer through callbacks, some later and on other threads.
     */
    fun sendWPCommand(cmd: WEB_PROTECTION<*>) {
        when (cmd) {
            is WEB_PROTECTION.CMD_START_PROTECTION -> startProtection(
                cmd
            )
            is WEB_PROTECTION.CMD_STOP_PROTECTION -> stopProtection(cmd)
            is WEB_PROTECTION.CMD_PAUSE_PROTECTION -> pauseProtection(cmd)
            is WEB_PROTECTION.CMD_GET_STATUS -> getStatus(cmd)
            is WEB_PROTECTION.CMD_ADD_WHITELIST_DOMAINS -> addWhitelistDomains(
                cmd
            )
            is WEB_PROTECTION.CMD_REMOVE_WHITELIST_DOMAINS -> removeWhitelistDomains(
                cmd
            )
            is WEB_PROTECTION.CMD_GET_WHITELIST_DOMAINS -> getWhitelistedDomains(
                cmd
            )
            is WEB_PROTECTION.CMD_GET_THREATS -> getThreats(cmd)
            is WEB_PROTECTION.CMD_GET_SCAN_REPORT -> getScanReport(cmd)
            is WEB_PROTECTION.CMD_GET_TOP_CATEGORIES -> getTopCategories(
                cmd
            )
            is WEB_PROTECTION.CMD_PROFILE_INSTALLED -> getProfileInstalled(
                cmd
            )
            is WEB_PROTECTION.CMD_REQUEST_VPN_PERMISSION -> requestVPNPermission(
                cmd
            )
        }
    }

    /**
     * Only false acts. Turning protection on is left to config events and start commands.
     */
    fun setEnableState(isEnabled: Boolean) {
        if (!isEnabled) {
            Firewall.stopVpnService()
            Firewall.disableFirewall()
        }
    }

    /**
     * The command is queued before the bridge call, so a state change reported in the meantime
     * still answers it. If startFentaRel returns null, the callback waits for the observer to see
     * a non-OFF state. On an error the command gets the error and leaves the set. The result
     * passed in by TunnelBridge is not inspected.
     */
    override fun startProtection(cmd: WEB_PROTECTION.CMD_START_PROTECTION) {
        startCmdsList.add(cmd)

        TunnelBridge.startWP { result ->
            val error = startFentaRel()
            if (error != null) {
                // in case of errors we send the error back and drop the pending command
                cmd.callback.invoke(
                    error.wrapFullError().log(cmd))
                startCmdsList.remove(cmd)
            }
        }
    }

    /**
     * Answered later, when the status observer receives OFF.
     */
    override fun stopProtection(cmd: WEB_PROTECTION.CMD_STOP_PROTECTION) {
        stopCmdsList.add(cmd)
        stopFentaRel()
    }

    fun unregisterOnDomainBlockedEvent() {
        EvroVioLogger.logDebugWithTag(TAG, "Unregistering onDomainBlockedEvent")
        BlockedDomainBus.removeObserver(mDomainBlockedObserver)
    }

    fun unregisterOnStatusChangeEvent() {
        // Mirrors registration: removal is posted to the main thread and skipped when the firewall
        // is inactive or the LiveData has no observers.
        if (Firewall.isActive() && Firewall.getTunnelStateLiveData().hasObservers()) {
            EvroVioLogger.logDebugWithTag(TAG, "Unregistering onStatusChangeEvent")
            Handler(Looper.getMainLooper()).post {
                Firewall.getTunnelStateLiveData().removeObserver(mStatusChangedObserver)
            }
        }
    }
}
