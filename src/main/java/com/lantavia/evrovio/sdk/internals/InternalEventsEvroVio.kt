/*
 * Declares the internal event raised when a report is sent.
 */
package com.lantavia.evrovio.sdk.internals

import com.lantavia.evrovio.sdk.core.Events

internal class InternalEventsEvroVio {
    class EVT_REPORT_SENT(val reportType: Report) : Events()
}
