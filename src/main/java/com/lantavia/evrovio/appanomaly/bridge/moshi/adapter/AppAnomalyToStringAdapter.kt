/*
 * Converts an AppAnomalyAlert to and from a flat JSON object with the keys result, s_package,
 * timestamp and app_anomaly_type. The companion helpers map the status between the scan-result
 * strings and AlertStatusCode, and map the integer type code to AlertType. A status written by
 * toJson reads back to the same status in fromJson. Input that is not recognised becomes CLEAN or
 * TYPE_GENERIC, so no fallback case throws.
 */
package com.lantavia.evrovio.appanomaly.bridge.moshi.adapter

import com.lantavia.appanomaly.sdk.commands.AlertStatusCode
import com.lantavia.appanomaly.sdk.commands.AlertType
import com.lantavia.appanomaly.sdk.commands.AppAnomalyAlert
import com.lantavia.evrovio.appanomaly.internal.model.OPAppAnomalyScanResultStatus
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class AppAnomalyToStringAdapter : JsonAdapter<AppAnomalyAlert>(), OptionalMoshiAdapter {

    companion object {
        /**
         * Looks the code up against each known type's code. Any other value, including the 0 left
         * by fromJson when app_anomaly_type is absent, gives TYPE_GENERIC.
         */
        fun getAlertTypeFromCode(value: Int): AlertType {
            return when (value) {
                AlertType.TYPE_GENERIC.code -> AlertType.TYPE_GENERIC
                AlertType.TYPE_WEBVIEW.code -> AlertType.TYPE_WEBVIEW
                AlertType.TYPE_PHISHING_LOGIN.code -> AlertType.TYPE_PHISHING_LOGIN
                AlertType.TYPE_OVERLAY.code -> AlertType.TYPE_OVERLAY
                AlertType.TYPE_PAYMENT.code -> AlertType.TYPE_PAYMENT
                AlertType.TYPE_ADVERTISEMENT.code -> AlertType.TYPE_ADVERTISEMENT
                AlertType.TYPE_INVISIBLE_ACTIVITY.code -> AlertType.TYPE_INVISIBLE_ACTIVITY
                AlertType.TYPE_HIDDEN_FROM_LAUNCHER.code -> AlertType.TYPE_HIDDEN_FROM_LAUNCHER
                AlertType.TYPE_LAUNCHER_ICON_CHANGED.code -> AlertType.TYPE_LAUNCHER_ICON_CHANGED
                AlertType.TYPE_LAUNCHER_LABEL_CHANGED.code -> AlertType.TYPE_LAUNCHER_LABEL_CHANGED
                AlertType.TYPE_DANGEROUS_PERMISSION.code -> AlertType.TYPE_DANGEROUS_PERMISSION
                else -> AlertType.TYPE_GENERIC
            }
        }

        /**
         * Matching ignores case, so "infected" or "Infected" gives MALWARE. A null, an empty
         * string or an unknown word such as "SUSPICIOUS" all give CLEAN.
         */
        fun getAlertStatusCodeFromScanResultStatus(value: String?): AlertStatusCode {
            return if (value.isNullOrEmpty()) {
                AlertStatusCode.CLEAN
            } else {
                when {
                    value.equals("CLEAN", ignoreCase = true) -> AlertStatusCode.CLEAN
                    value.equals("INFECTED", ignoreCase = true) -> AlertStatusCode.MALWARE
                    value.equals("PUA", ignoreCase = true) -> AlertStatusCode.PUA
                    else -> AlertStatusCode.CLEAN
                }
            }
        }

        /**
         * This is the reverse of the mapping above, and a null code lands in the else branch as
         * CLEAN. Its enum name is what toJson writes, so MALWARE goes out as "INFECTED" and reads
         * back as MALWARE.
         */
        fun getScanResultStatusFromAlertStatusCode(value: AlertStatusCode?): OPAppAnomalyScanResultStatus {
            return when (value) {
                AlertStatusCode.MALWARE -> OPAppAnomalyScanResultStatus.INFECTED
                AlertStatusCode.PUA -> OPAppAnomalyScanResultStatus.PUA
                else -> OPAppAnomalyScanResultStatus.CLEAN
            }
        }
    }

    @FromJson
    override fun fromJson(json: JsonReader): AppAnomalyAlert {
        // These defaults stand for keys missing from the object: the package name stays null, the
        // timestamp stays 0 and the type code stays 0.
        var result: String? = null
        var timestamp: Long = 0
        var packageName: String? = null
        var alertType = 0

        json.beginObject()

        while (json.hasNext()) {
            // Keys are read in any order, and any key not listed is skipped, so extra fields in
            // the payload do not stop parsing.
            when (json.nextName()) {
                "result" -> result = json.nextString()
                "s_package" -> packageName = json.nextString()
                "timestamp" -> timestamp = json.nextLong()
                "app_anomaly_type" -> alertType = json.nextInt()
                else -> json.skipValue()
            }
        }

        // Consumes the closing brace, which leaves the reader positioned after this object for
        // whatever encloses it.
        json.endObject()

        return AppAnomalyAlert(
            packageName,
            getAlertStatusCodeFromScanResultStatus(result),
            getAlertTypeFromCode(alertType),
            timestamp
        )
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: AppAnomalyAlert?) {
        writer.beginObject()
        // Even for a null alert, result is written as "CLEAN" because the reverse lookup treats
        // null as CLEAN.
        writer.name("result").value(getScanResultStatusFromAlertStatusCode(value?.code).name)
        writer.name("s_package").value(value?.packageName)
        writer.name("timestamp").value(value?.timestamp)
        writer.name("app_anomaly_type").value(value?.type?.code)
        writer.endObject()
    }
}
