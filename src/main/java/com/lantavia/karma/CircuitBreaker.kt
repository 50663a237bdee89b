/*
 * Holds only const string constants, an EVENT_NAME plus further keys and values, inlined wherever
 * used.
 */
package com.lantavia.karma

internal object CircuitBreaker {

    const val EVENT_NAME = "m_cloud_guardian_report"

    const val DISABLED = "disabled"

    const val SERVICE = "service"

    const val REPORT_TYPE = "report_type"

    const val ERRORS = "errors"

    const val THROTTLING = "throttling"

    const val ENABLED = "enabled"
}
