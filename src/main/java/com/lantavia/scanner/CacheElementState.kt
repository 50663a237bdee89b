/*
 * Cache element states, from a new event through a finished scan.
 */
package com.lantavia.scanner

enum class CacheElementState constructor() {
    NEW_EVENT, NEW_EVENT_DIFFERENT_SIZE, SCAN_IN_PROGRESS, SCAN_FINISHED
}
