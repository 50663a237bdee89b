/*
 * Process-wide holder for the SDK setup values: setData stores the context and identifiers,
 * setConfig stores the EvroVioConfig, and the other members read them back. Nothing is validated
 * here; each getter returns null until its setter has run, and a later call replaces the earlier
 * values.
 */
package com.lantavia.evrovio.sdk.core

import android.annotation.SuppressLint
import android.content.Context
import com.bd.android.connect.login.ConnectAccountUtils

/**
 * The lint suppression covers keeping an Android Context in this singleton for the life of the
 * process.
 */
@SuppressLint("StaticFieldLeak")
internal object EvroVioProvider {

    // Local config
    private var mContext: Context? = null
    private var mPartnerId: String? = null
    private var mAppId: String? = null
    private var mSenderId: String? = null
    private var mConfig: EvroVioConfig? = null
    private var mNimbusClientId: String? = null

    fun setData(
        context: Context,
        partnerId: String,
        appId: String,
        senderId: String,
        nimbusClientId: String
    ) {
        this.mContext = context
        this.mPartnerId = partnerId
        this.mAppId = appId
        this.mSenderId = senderId
        this.mNimbusClientId = nimbusClientId
    }

    fun setConfig(config: EvroVioConfig) {
        this.mConfig = config
    }

    fun getContext(): Context? =
        mContext

    fun getPartnerId(): String? =
        mPartnerId

    fun getAppId(): String? =
        mAppId

    fun getSenderId(): String? =
        mSenderId

    /**
     * False when the app id contains "epaasandroid", and also when no app id has been set yet; any
     * other set id gives true.
     */
    fun isBdProduct(): Boolean {
        return getAppId()?.contains("epaasandroid")?.not() ?: false
    }

    /**
     * Not cached: each call goes to ConnectAccountUtils.
     */
    fun getDeviceId(): String =
        ConnectAccountUtils.getDeviceId()

    fun getNimbusClientId(): String? =
        mNimbusClientId

    fun getConfig(): EvroVioConfig? =
        mConfig

    // Kotlin callers read the same values as properties; the getters above keep their JVM names.
    val context: Context? @JvmName("contextProperty") get() = mContext
    val partnerId: String? @JvmName("partnerIdProperty") get() = mPartnerId
    val appId: String? @JvmName("appIdProperty") get() = mAppId
    val senderId: String? @JvmName("senderIdProperty") get() = mSenderId
    val nimbusClientId: String? @JvmName("nimbusClientIdProperty") get() = mNimbusClientId
    val config: EvroVioConfig? @JvmName("configProperty") get() = mConfig
    val isBdProduct: Boolean @JvmName("isBdProductProperty") get() = isBdProduct()
}
