/*
 * Lists the report kinds that EVT_REPORT_SENT can carry.
 */
package com.lantavia.evrovio.sdk.internals

/** @suppress */
enum class Report {
    Timespent,
    Location
}
