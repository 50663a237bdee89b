package com.lantavia.websecurity.model

/**
 * A permission Web Security cannot work without.
 */
enum class MandatoryPermission {
    ACCESSIBILITY
}
