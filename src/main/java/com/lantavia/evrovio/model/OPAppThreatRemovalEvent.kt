/*
 * Defines a threat-removal event with optional fields, read and written by Moshi under the
 * snake_case names given in its Json annotations.
 */
package com.lantavia.evrovio.model

import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Json

data class OPAppThreatRemovalEvent(
    @Json(name = "deleted_file_path") val deletedFilePath: String? = null,
    @Json(name = "app_package_to_be_uninstalled") val appPackageToBeUninstalled: String? = null,
    @Json(name = "is_from_app_anomaly_add_to_exception") val isFromAppAnomalyAddToException: Boolean? = false
) : Events()
