package com.lantavia.evrovio.bridge.sdkmodules.config

import android.app.Notification

// What each SDK module's provider needs to build the module; modules that run in the service's
// foreground get its permanent notification and id.

class AccountPrivacySdkModuleConfig

/**
 * The photo count is given as noOfPhotos and read as maxPhotos.
 */
class AntiTheftSdkModuleConfig(noOfPhotos: Int, val sound: String? = null) {
    val maxPhotos: Int = noOfPhotos
}

class AppAnomalySdkModuleConfig(val notification: Notification, val notificationId: Int)

class AppLockSdkModuleConfig(val noOfPhotos: Int, val notification: Notification, val notificationId: Int)

class BelbeDexSdkModuleConfig(val notification: Notification, val notificationId: Int)

class DigitalIdentityProtectionSdkModuleConfig

class FentaRelSdkModuleConfig(
    val whitelistId: String,
    val foregroundNotification: Notification,
    val notificationId: Int
)

class ManagementSdkModuleConfig

class ScanSdkModuleConfig

class SoldeNoSdkModuleConfig

class ValdeNorSdkModuleConfig

/**
 * Each notification comes with its id; statistics are refreshed every vpnStatisticsFrequency.
 */
class VpnSdkModuleConfig(
    val vpnReconnectingNotification: Pair<Notification, Int>,
    val vpnConnectedNotification: Pair<Notification, Int>,
    val vpnDisconnectedNotification: Pair<Notification, Int>,
    val vpnRevokeWarningNotification: Pair<Notification, Int>,
    val vpnStatisticsFrequency: Long
)

class WebSecuritySdkModuleConfig

class ZenlaVexSdkModuleConfig(val notification: Notification, val notificationId: Int)
