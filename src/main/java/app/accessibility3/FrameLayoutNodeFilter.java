package app.accessibility3;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.accessibility2.AccessibilityNodeCollector;
import app.accessibility.result.NodeResult;
import app.accessibility.result.ObjectNodeResult;
import app.accessibility.result.SearchLimit;

/**
 * Runs the base collector only when the event text is exactly one of the frame class names; any
 * other event gets null.
 */
public class FrameLayoutNodeFilter extends AccessibilityNodeCollector {

    private static final HashSet<String> FRAME_CLASSES = new HashSet<>(Arrays.asList(
            "android.view.ViewGroup",
            "android.widget.FrameLayout",
            "androidx.recyclerview.widget.RecyclerView"
    ));

    public FrameLayoutNodeFilter() {
        super(new SearchLimit(50));
    }

    @Override
    protected ObjectNodeResult toItem(AccessibilityNodeInfo node) {
        return new ObjectNodeResult(node);
    }

    @Override
    public Set<NodeResult> collectFromRoot(
            String packageName,
            AccessibilityService service,
            AccessibilityEvent event,
            AccessibilityNodeInfo root,
            CharSequence eventText,
            boolean triggered
    ) {
        // eventText must not be null, since toString is called on it. The match is on the exact
        // full class name.
        if (!FRAME_CLASSES.contains(eventText.toString())) {
            return null;
        }
        return super.collectFromRoot(packageName, service, event, root, eventText, triggered);
    }
}
