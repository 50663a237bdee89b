package commands

/**
 * The Web Security service the bridge's repository is given; the WEB_SECURITY commands themselves
 * go through the SDK (CloudSdk).
 */
object WebSecurityCommandsService
