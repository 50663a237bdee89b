package app.accessibility.result;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A visible text node of a chat's view groups (Discord, Instagram).
 */
public class SimpleNodeResult extends NodeResult {

    public SimpleNodeResult(AccessibilityNodeInfo node) {
        super(node);
    }
}
