package app.accessibility.result;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A text node found in a chat's frame layout (Messenger).
 */
public class ObjectNodeResult extends NodeResult {

    public ObjectNodeResult(AccessibilityNodeInfo node) {
        super(node);
    }
}
