package com.lantavia.applock.sdk.commands

/**
 * Holds data about a Bluetooth device
 */
data class BluetoothDevice (
    /**
     * The device name
     */
    val name : String,

    /**
     * The device MAC address
     */
    val macAddress: String,

    /**
     * Shows if the device is currently connected
     */
    val isConnected: Boolean,

    /**
     * Shows if the device is marked as trusted or not
     */
    val isTrusted: Boolean
)
