/*
 * Mutable holder for one accessibility event: its package, optional class name and node, window id
 * and event type.
 */
package com.lantavia.websecurity.accessibility

import android.view.accessibility.AccessibilityNodeInfo

class FentarelAccessibilityEvent constructor(
    var packageName: String,
    var className: CharSequence? = null,
    var nodeInfo: AccessibilityNodeInfo? = null,
    var windowId: Int,
    var eventType: Int
)
