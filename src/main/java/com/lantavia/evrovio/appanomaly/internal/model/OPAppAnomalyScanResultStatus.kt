/*
 * Lists the three outcomes an anomaly scan can report for an item.
 */
package com.lantavia.evrovio.appanomaly.internal.model

enum class OPAppAnomalyScanResultStatus {
    CLEAN, INFECTED, PUA
}
