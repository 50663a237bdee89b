/*
 * Keeps the SDK settings in companion-object fields, so every Configuration instance reads and
 * writes the same shared values. The companion is handed the private constructor, which takes a
 * Context. One of the two load overloads must run before the lateinit fields are read. load(xmlId)
 * walks an XML resource with XmlPullParser and copies recognised string, integer and bool elements
 * into the fields. load(KarmaConfig) copies them straight from the object.
 */
package com.lantavia.karma

import android.content.Context
import app.lazy.LazyWithArg
import com.bd.android.shared.BDUtils
import com.bd.android.shared.crash.ICrashReporter
import java.util.concurrent.TimeUnit
import org.xmlpull.v1.XmlPullParser

/**
 * Holds the SDK configurations environment.
 */
@Suppress("UNUSED")
class Configuration private constructor(val context: Context) {

    /**
     * Matching is case-sensitive, and any unknown text falls to DAYS; for example "Minutes" or
     * "weeks" both give TimeUnit.DAYS.
     */
    private fun getTimeUnit(unit: String): TimeUnit {
        return when (unit) {
            "minutes" -> TimeUnit.MINUTES
            "hours" -> TimeUnit.HOURS
            "seconds" -> TimeUnit.SECONDS
            "millis" -> TimeUnit.MILLISECONDS
            else -> TimeUnit.DAYS
        }
    }

    /**
     * Load the xml file from resources that contains all the parameters
     * that are necessary by the sdk
     *
     * @param xmlId - resource id of the xml
     */
    fun load(xmlId: Int) {
        // The parser is closed in the finally block even when parsing throws, for example on a
        // non-numeric k_syncInterval.
        val xml = context.resources.getXml(xmlId)
        try {
        BDUtils.logDebugDebug(TAG, "name " + xml.text)
        var eventType = xml.next()

        // Only START_TAG events are examined; text and end-tag events are skipped by the next() at
        // the bottom of the loop.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Elements with other names, or with unlisted name attributes, are ignored; if a
                // name appears twice, the later value overwrites the earlier.
                when (xml.name) {
                    "string" -> {
                        val attName = xml.getAttributeValue(null, "name")
                        when (attName) {
                            "k_xApiKey" -> {
                                // Steps from the start tag to its content so xml.text reads the
                                // value; this expects the text to follow the tag directly.
                                xml.next()
                                apiKey = xml.text
                                BDUtils.logDebugDebug(TAG, "attNAme = $attName value = ${xml.text}")
                            }
                            "k_sensorName" -> {
                                xml.next()
                                sensorName = xml.text
                                BDUtils.logDebugDebug(TAG, "attNAme = $attName value = ${xml.text}")
                            }
                            "k_Url" -> {
                                xml.next()
                                karmaUrl = xml.text
                                BDUtils.logDebugDebug(TAG, "attNAme = $attName value = ${xml.text}")
                            }
                            "k_bdDisplayName" -> {
                                xml.next()
                                bdDisplayName = xml.text
                                BDUtils.logDebugDebug(TAG, "attNAme = $attName value = ${xml.text}")
                            }
                        }
                    }
                    "integer" -> {
                        val attName = xml.getAttributeValue(null, "name")
                        if (attName == "k_syncInterval") {
                            val unit = xml.getAttributeValue(null, "unit")
                            // A k_syncInterval element without a unit attribute keeps the current unit.
                            if (unit != null) {
                                // timeUnit is set before the number is parsed, so if toInt then
                                // throws, the new unit stays while syncInterval keeps its old
                                // value.
                                timeUnit = getTimeUnit(unit)
                            }
                            xml.next()
                            // toInt throws NumberFormatException on text such as "15m"; "15" with
                            // unit="hours" gives 15 hours.
                            syncInterval = xml.text.toInt()
                            BDUtils.logDebugDebug(TAG, "attNAme = $attName value = ${xml.text} unit = $unit")
                        }
                    }
                    "bool" -> {
                        val attName = xml.getAttributeValue(null, "name")
                        if (attName == "k_productKeepAlive") {
                            xml.next()
                            // toBoolean yields true only for "true" in any letter case; any other
                            // text, such as "yes" or "1", gives false.
                            productKeepAlive = xml.text.toBoolean()
                            BDUtils.logDebugDebug(TAG, "attNAme = $attName value = ${xml.text}")
                        }
                    }
                }
            }
            eventType = xml.next()
        }
        } finally {
            xml.close()
        }
    }

    /**
     * Simple configuration for SDK
     *
     * @param karmaConfig - contains sensor name, display name, K url, sync interval and product keep alive
     */
    fun load(karmaConfig: KarmaConfig) {
        // apiKey is left alone; the sync interval is given in minutes.
        sensorName = karmaConfig.sensorName
        bdDisplayName = karmaConfig.displayName
        karmaUrl = karmaConfig.kURL
        syncInterval = karmaConfig.syncIntervalMinutes
        // Always resets the unit, so an earlier XML load with unit="hours" is replaced;
        // syncIntervalMinutes = 30 means 30 minutes.
        timeUnit = TimeUnit.MINUTES
        productKeepAlive = karmaConfig.productKeepAlive
    }

    companion object : LazyWithArg<Configuration, Context>(::Configuration) {

        private const val TAG = "Configuration"

        /**
         * Stays -1 until one of the load methods assigns it; it is read together with timeUnit.
         */
        var syncInterval: Int = -1

        /**
         * Only the XML load sets apiKey, so after load(KarmaConfig) alone reading it throws
         * UninitializedPropertyAccessException, as for any lateinit field read before assignment.
         */
        lateinit var apiKey: String

        lateinit var sensorName: String

        lateinit var bdDisplayName: String

        /**
         * Stays false unless a load assigns it.
         */
        var productKeepAlive: Boolean = false

        lateinit var karmaUrl: String

        // time unit of syncInterval
        var timeUnit: TimeUnit = TimeUnit.MINUTES

        /**
         * Neither load assigns it; it stays null unless set from outside this class.
         */
        var firebaseReporter: ICrashReporter? = null
    }
}
