package app.accessibility3;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashSet;
import java.util.Set;

import accessibility.NodeUtils;
import app.accessibility.filter.ClassNameSetMatcher;
import app.accessibility.filter.TextPresenceMatcher;
import app.accessibility2.AccessibilityNodeCollector;
import app.accessibility.result.NodeResult;
import app.accessibility.result.SearchLimit;
import app.accessibility.result.SimpleNodeResult;

/**
 * Collects visible ViewGroup and RelativeLayout nodes from the event's package, whatever class the
 * event names.
 */
public class ViewGroupNodeFilter extends AccessibilityNodeCollector {

    private static final ClassNameSetMatcher CONTAINER_CLASSES =
            new ClassNameSetMatcher("android.view.ViewGroup", "android.widget.RelativeLayout");

    private static final TextPresenceMatcher VISIBLE_ONLY = new TextPresenceMatcher(true);

    public ViewGroupNodeFilter() {
        // Limit handed to the base collector; the override below searches through NodeUtils
        // without passing it on.
        super(new SearchLimit(100));
    }

    @Override
    protected NodeResult toItem(AccessibilityNodeInfo node) {
        return new SimpleNodeResult(node);
    }

    @Override
    public Set<NodeResult> collectFromRoot(
            String packageName,
            AccessibilityService service,
            AccessibilityEvent event,
            AccessibilityNodeInfo root,
            CharSequence eventText,
            boolean triggered) {
        Set<NodeResult> items = new HashSet<>();
        // A null root gives an empty set here, never null.
        if (root == null) {
            return items;
        }
        for (AccessibilityNodeInfo node : NodeUtils.findNodes(root, packageName, CONTAINER_CLASSES, VISIBLE_ONLY)) {
            items.add(new SimpleNodeResult(node));
        }
        return items;
    }
}
