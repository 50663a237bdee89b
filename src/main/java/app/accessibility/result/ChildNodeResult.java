package app.accessibility.result;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A text child of a chat's message list (Telegram).
 */
public class ChildNodeResult extends NodeResult {

    public ChildNodeResult(AccessibilityNodeInfo node) {
        super(node);
    }
}
