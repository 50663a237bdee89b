package com.lantavia.websecurity.model

import com.bd.android.shared.LicenseStatus
import com.lantavia.evrovio.sdk.core.FeaturesManager
import com.lantavia.websecurity.ILicenseActivator

/**
 * Web Security's licence: the features of the account's subscription. Web Security (module 32)
 * runs only when the subscription grants "security"; no other module is licensed here.
 */
object LicenseActivatorImpl : ILicenseActivator {
    private val moduleFeatures = mapOf(32 to "security")

    override fun CanStartSDK(): Int =
        if (FeaturesManager.cachedFeatures.isNotEmpty()) LicenseStatus.LICENSE_STATUS.VALID
        else LicenseStatus.LICENSE_STATUS.NO_SUBSCRIPTION

    override fun moduleOK(module: Int): Boolean {
        val feature = moduleFeatures[module] ?: return false
        return feature in FeaturesManager.cachedFeatures
    }
}
