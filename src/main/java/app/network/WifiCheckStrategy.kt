package app.network

/**
 * How WifiStateChecker decides that Wi-Fi is connected: by the capabilities of the active network.
 */
class WifiCheckStrategy
