package commands

/**
 * The management service the bridge's repository is given; the MANAGEMENT commands themselves go
 * through the SDK (CloudSdk).
 */
object ManagementCommandsService
