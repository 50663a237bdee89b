package com.lantavia.karma

/**
 * Log tag visible only inside this file.
 */
private const val TAG = "ECManager"
