package accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public interface AccessibilityEventListener {
    void onForegroundPackageChanged(String packageName);
    /**
     * source may be null. packageChanged is true when this event made a new foreground package.
     */
    void onWindowEvent(AccessibilityService service, String packageName, String className, AccessibilityEvent event, AccessibilityNodeInfo source, boolean packageChanged);
}
