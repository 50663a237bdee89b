package commands

/**
 * The calendar protection service the bridge's repository is given; the CALENDAR_PROTECTION
 * commands themselves go through the SDK (CloudSdk).
 */
object CalendarProtectionCommandsService
