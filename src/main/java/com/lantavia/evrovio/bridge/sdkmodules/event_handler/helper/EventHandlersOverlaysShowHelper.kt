package com.lantavia.evrovio.bridge.sdkmodules.event_handler.helper

/**
 * Shared by the event handlers, so that only one automatic-events overlay is shown at a time.
 */
object EventHandlersOverlaysShowHelper {
    @Volatile
    var isAntimalwareAutoEventsOverlayDialogOpened: Boolean = false
}
