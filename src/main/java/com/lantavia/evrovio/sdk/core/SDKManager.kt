package com.lantavia.evrovio.sdk.core

/**
 * canSendCommand reports its own failure to the command's callback, so callers only need to stop
 * on false.
 */
interface SDKManager {
    /**
     * Check if a command can be sent.
     * Will also handle callback state if the check fails.
     *
     * @param cmd command to check
     * @return [true] if command can be sent; [false] otherwise
     */
    fun canSendCommand(cmd: Commands): Boolean

    /**
     * Get subscription features.
     *
     * @return subscription features
     */
    fun getSubscriptionFeatures(): List<String>

    /**
     * Send a command.
     */
    fun sendCommand(cmd: Commands)
}
