/*
 * Holds fourteen on/off module flags in one internal object, each reached through either a get/set
 * function pair or a Kotlin property that only reads and writes its private backing variable.
 * Every flag starts false in a new process and lives only in memory, and no code in this object
 * reads the flags back from storage. clear() sets every flag back to false and also wipes a
 * private shared-preferences file through the context held by EvroVioProvider.
 */
package com.lantavia.evrovio.sdk.core

import android.content.Context

internal object EvroVioSettings {

    private const val TAG = "EvroVioSettings"

    /**
     * The property names don't always match these backing variables, for example zenlaVexState
     * writes SCAM_ALERT_MODULE_STATE, so trace a flag by its variable rather than by the
     * accessor's name.
     */
    private var ANTITHEFT_MODULE_STATE = false
    private var ACC_PRIVACY_MODULE_STATE = false
    private var APP_LOCK_MODULE_STATE = false
    private var SCAM_ALERT_MODULE_STATE = false
    private var APP_ANOMALY_MODULE_STATE = false
    private var CHAT_PROTECTION_MODULE_STATE = false
    private var DIGITAL_IDENTITY_PROTECTION_MODULE_STATE = false

    private var ANTIMALWARE_MODULE_STATE = false
    private var WEB_PROTECTION_MODULE_STATE = false
    private var SOLDENO_MODULE_STATE = false

    private var VPN_MODULE_STATE = false

    private var CALENDAR_PROTECTION_MODULE_STATE = false

    private var WEB_SECURITY_MODULE_STATE = false

    private var MANAGEMENT_MODULE_STATE = false


    /**
     * Must name every flag declared above, because a flag left out here keeps its value after
     * clear().
     */
    private fun setAllModulesToFalse() {
        ANTITHEFT_MODULE_STATE = false
        ACC_PRIVACY_MODULE_STATE = false
        APP_LOCK_MODULE_STATE = false
        SCAM_ALERT_MODULE_STATE = false
        APP_ANOMALY_MODULE_STATE = false
        CHAT_PROTECTION_MODULE_STATE = false
        DIGITAL_IDENTITY_PROTECTION_MODULE_STATE = false
        ANTIMALWARE_MODULE_STATE = false
        WEB_PROTECTION_MODULE_STATE = false
        SOLDENO_MODULE_STATE = false
        VPN_MODULE_STATE = false
        CALENDAR_PROTECTION_MODULE_STATE = false
        WEB_SECURITY_MODULE_STATE = false
        MANAGEMENT_MODULE_STATE = false
    }

    /**
     * Resets the flags, then wipes the "evrovio.sdk.settings.prefs" file. With no context set, only
     * the in-memory flags are reset. apply() writes in the background.
     */
    fun clear() {
        setAllModulesToFalse()
        EvroVioProvider.context?.getSharedPreferences("evrovio.sdk.settings.prefs",
            Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }


    /**
     * Antitheft and account privacy use explicit functions while the other flags are properties,
     * but both forms do nothing beyond reading or writing the backing variable.
     */
    fun getAntitheftState(): Boolean = ANTITHEFT_MODULE_STATE
    fun setAntitheftState(antitheftState: Boolean) {
            ANTITHEFT_MODULE_STATE = antitheftState
        }
    fun getAccountPrivacyState(): Boolean = ACC_PRIVACY_MODULE_STATE
    fun setAccountPrivacyState(accountPrivacyState: Boolean) {
            ACC_PRIVACY_MODULE_STATE = accountPrivacyState
        }
    var appLockState : Boolean
        get() = APP_LOCK_MODULE_STATE
        set(appLockState) {
            APP_LOCK_MODULE_STATE = appLockState
        }
    var zenlaVexState : Boolean
        get() = SCAM_ALERT_MODULE_STATE
        set(zenlaVexState) {
            SCAM_ALERT_MODULE_STATE = zenlaVexState
        }
    var appAnomalyState : Boolean
        get() = APP_ANOMALY_MODULE_STATE
        set(appAnomalyState) {
            APP_ANOMALY_MODULE_STATE = appAnomalyState
        }
    /**
     * belbeDexState is the accessor for CHAT_PROTECTION_MODULE_STATE.
     */
    var belbeDexState : Boolean
        get() = CHAT_PROTECTION_MODULE_STATE
        set(belbeDexState) {
            CHAT_PROTECTION_MODULE_STATE = belbeDexState
        }
    var digitalIdentityProtectionState : Boolean
        get() = DIGITAL_IDENTITY_PROTECTION_MODULE_STATE
        set(digitalIdentityProtectionState) {
            DIGITAL_IDENTITY_PROTECTION_MODULE_STATE = digitalIdentityProtectionState
        }

    var antimalwareState : Boolean
        get() = ANTIMALWARE_MODULE_STATE
        set(antimalwareState) {
            ANTIMALWARE_MODULE_STATE = antimalwareState
        }
    /**
     * fentaRelState writes WEB_PROTECTION_MODULE_STATE, a different variable from the one behind
     * webSecurityState, so setting one leaves the other unchanged.
     */
    var fentaRelState : Boolean
        get() = WEB_PROTECTION_MODULE_STATE
        set(fentaRelState) {
            WEB_PROTECTION_MODULE_STATE = fentaRelState
        }
    var soldeNoState : Boolean
        get() = SOLDENO_MODULE_STATE
        set(soldeNoState) {
            SOLDENO_MODULE_STATE = soldeNoState
        }

    var vpnState : Boolean
        get() = VPN_MODULE_STATE
        set(vpnState) {
            VPN_MODULE_STATE = vpnState
        }

    /**
     * valdeNorState is the accessor for CALENDAR_PROTECTION_MODULE_STATE.
     */
    var valdeNorState : Boolean
        get() = CALENDAR_PROTECTION_MODULE_STATE
        set(valdeNorState) {
            CALENDAR_PROTECTION_MODULE_STATE = valdeNorState
        }

    var webSecurityState : Boolean
        get() = WEB_SECURITY_MODULE_STATE
        set(webSecurityState) {
            WEB_SECURITY_MODULE_STATE = webSecurityState
        }

    var managementState : Boolean
        get() = MANAGEMENT_MODULE_STATE
        set(managementState) {
            MANAGEMENT_MODULE_STATE = managementState
        }
}
