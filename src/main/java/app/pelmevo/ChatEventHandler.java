package app.pelmevo;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Handles the accessibility events of the chat apps chat protection covers.
 */
public interface ChatEventHandler {

    /**
     * @return whether the event's window was searched for messages
     */
    boolean handleEvent(AccessibilityService service, AccessibilityEvent event, AccessibilityNodeInfo rootNode,
                        boolean searchForLinks, String packageName, CharSequence text, boolean chatTurnedOnCheck);

    void reset();

    boolean isWhitelisted(String packageName);
}
