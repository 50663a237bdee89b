/*
 * Builds the device, OS, locale and account fields that are serialized with Gson names alongside
 * requests, and keeps one shared instance in the companion. init must run first: it gathers the
 * device-level values, stores the instance and then fills the account fields. Each read of
 * INSTANCE refreshes appId, sensorId and bundleId from the login and subscription managers before
 * returning. Until init runs, reads return null.
 */
package com.lantavia.karma.http.request

import android.content.Context
import android.os.Build
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.BDUtils
import java.util.Locale
import com.google.gson.annotations.Expose as Exposed
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Defaults such as locale, OS release and build ID are read when the instance is constructed, so
 * later changes on the device are not picked up without a new instance.
 */
data class CommonFields(
    @Exposed @JsonName("app_id")
    var appId: String? = null,
    @Exposed @JsonName("sensor_id")
    var sensorId: String? = null,
    @Exposed @JsonName("bundle_id")
    var bundleId: String? = null,
    @Exposed @JsonName("sensor_name")
    var sensorName: String,
    @Exposed @JsonName("bd_display_name")
    var bdDisplayName: String? = null,
    @Exposed @JsonName("install_source")
    var installSource: String? = null,
    @Exposed @JsonName("bd_locale")
    var bdLocale: String = BDUtils.getLocaleOrDefault(false),
    @Exposed @JsonName("os_version")
    var osVersion: String = Build.VERSION.RELEASE,
    @Exposed @JsonName("os_type")
    var osType: String? = null,
    @Exposed @JsonName("device_manufacturer")
    var deviceManufacturer: String = Build.MANUFACTURER,
    @Exposed @JsonName("device_type")
    var deviceType: String = Build.MODEL,
    @Exposed @JsonName("os_build")
    var osBuild: String = Build.ID,
    @Exposed @JsonName("device_class")
    var deviceClass: String,
    @Exposed @JsonName("hw_device_id")
    var hwDeviceId: String,
    @Exposed @JsonName("anon_id")
    var anonId: String,
    @Exposed @JsonName("cpu_model")
    var cpuModel: String? = null,
    @Exposed @JsonName("machine_architecture")
    var machineArchitecture: String? = null,
    @Exposed @JsonName("ram_size")
    var ramSize: String? = null,
    @Exposed @JsonName("is_staging")
    var isStaging: Boolean = IS_STAGING
) {

    companion object {

        const val ANDROID_OS_TYPE = "Android"
        const val ANDROID_GO_OS_TYPE = "Android Go"
        const val GMAIL_GO_PACKAGE_NAME = "com.google.android.gm.lite"

        /**
         * This is copied into isStaging only at construction, so changing it afterwards leaves an
         * existing instance unchanged.
         */
        internal var IS_STAGING = false

        private var INSTANCE_COMMON_FIELDS: CommonFields? = null

        fun init(context: Context, sensorName: String, bdDisplayName: String?) {
            val deviceClass = BDUtils.getDeviceType(context)
            // anonId and hwDeviceId come from the same call, so both hold the same value.
            // English-locale uppercasing keeps the result independent of the device language.
            val anonId = BDUtils.getDeviceId(context, false).uppercase(Locale.ENGLISH)
            val hwDeviceId = BDUtils.getDeviceId(context, false).uppercase(Locale.ENGLISH)
            val installSource = BDUtils.getInstallerPackage(context)
            // Reports "Android Go" only when the Gmail Go package is installed as a system app.
            val osType = getOsType(context, GMAIL_GO_PACKAGE_NAME)

            INSTANCE_COMMON_FIELDS = CommonFields(
                sensorName = sensorName,
                bdDisplayName = bdDisplayName,
                installSource = installSource,
                osType = osType,
                deviceClass = deviceClass,
                hwDeviceId = hwDeviceId,
                anonId = anonId
            )

            // Fills the account fields at once if a user is already logged in.
            updateCommonFields()
        }

        /**
         * The getter changes the shared object in place, so anyone holding it sees the refreshed
         * values. The setter stores without refreshing.
         */
        var INSTANCE: CommonFields?
            get() {
                updateCommonFields()
                return INSTANCE_COMMON_FIELDS
            }
            set(value) {
                INSTANCE_COMMON_FIELDS = value
            }

        /**
         * When any guard fails, the fields keep their earlier values rather than being cleared.
         * bundleId also needs SubscriptionManager to be initialized.
         */
        private fun updateCommonFields() {
            if (ConnectAccountUtils.isLoggedIn()) {
                if (ConnectLoginManager.isInitialized()) {
                    val connectLoginManager = ConnectLoginManager.requireInstance()
                    // The safe call skips the update when init has not yet run.
                    INSTANCE_COMMON_FIELDS?.let {
                        it.appId = connectLoginManager.appId
                        it.sensorId = ConnectAccountUtils.getDeviceId()
                    }

                    if (SubscriptionManager.isInitialized()) {
                        val subscriptionManager = SubscriptionManager.getInstance()
                        INSTANCE_COMMON_FIELDS?.let {
                            it.bundleId =
                                subscriptionManager.getBundleId(connectLoginManager.appId)
                        }
                    }
                }
            }
        }
    }
}
