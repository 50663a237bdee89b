package com.lantavia.security.applock

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.os.Binder
import android.os.IBinder
import app.lock2.AppLockApi
import app.trust.TrustedWifiMerger
import com.lantavia.applock.sdk.AppLockManager
import time.Clock

/**
 * The smart unlock service the smart unlock dialog binds to. While smart unlock is on it runs the
 * app lock module's trusted Wi-Fi merger (another access point of a trusted network, near it, is
 * trusted too); a network trusted on screen is handed to the module, which stores it with the
 * place it was trusted at. Both need the app lock module (app.lock2) started.
 */
class SmartUnlockServiceReceiver : Service() {

    inner class LocalBinder : Binder() {
        fun getService(): SmartUnlockServiceReceiver = this@SmartUnlockServiceReceiver
    }

    private val binder = LocalBinder()
    private var merger: TrustedWifiMerger? = null

    override fun onBind(intent: Intent?): IBinder = binder

    /** Starts watching the Wi-Fi connections for access points of the trusted networks. */
    fun enable() {
        if (merger == null && app.lock2.AppLockManager.isInitialized()) {
            merger = TrustedWifiMerger(applicationContext).also { it.startListening() }
        }
    }

    /** Stops watching and stops the service. */
    fun disable(context: Context?) {
        merger?.stopListening()
        merger = null
        context?.stopService(Intent(context, SmartUnlockServiceReceiver::class.java))
    }

    /** The network the user just trusted: the module keeps it (by its access point) with its location. */
    fun onWifiTrusted(appLockManager: AppLockManager, wifi: WifiInfo?) {
        if (wifi?.bssid == null || !appLockManager.isWifiTrusted(wifi) || !app.lock2.AppLockManager.isInitialized()) {
            return
        }
        app.lock2.AppLockManager.requireInstance().addTrustedWifi(AppLockApi.normalizeSsid(wifi.ssid), wifi.bssid, Clock.now())
    }

    override fun onDestroy() {
        merger?.stopListening()
        merger = null
        super.onDestroy()
    }
}
