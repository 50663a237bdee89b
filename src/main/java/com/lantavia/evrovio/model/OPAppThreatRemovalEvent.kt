package com.lantavia.evrovio.model

import com.lantavia.evrovio.sdk.core.Events
import rn.g_2

/**
 * The anomaly-exception flag defaults to false rather than null, so leaving it out reads as false;
 * both strings default to null.
 */
data class OPAppThreatRemovalEvent(
    @g_2(name = "deleted_file_path") val deletedFilePath: String? = null,
    @g_2(name = "app_package_to_be_uninstalled") val appPackageToBeUninstalled: String? = null,
    @g_2(name = "is_from_app_anomaly_add_to_exception") val isFromAppAnomalyAddToException: Boolean? = false
) : Events()
