package app.accessibility3;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import accessibility.NodeUtils;
import app.accessibility.filter.ClassNameMatcher;
import app.accessibility2.AccessibilityNodeCollector;
import app.accessibility.result.ChildNodeResult;
import app.accessibility.result.NodeResult;
import app.accessibility.result.SearchLimit;

/**
 * Returns the direct children that have text, taken from the first RecyclerView found, and only
 * for FrameLayout or ViewGroup events.
 */
public class RecyclerViewNodeFilter extends AccessibilityNodeCollector {

    private static final HashSet<String> CONTAINER_CLASSES = new HashSet<>(Arrays.asList(
            "android.widget.FrameLayout",
            "android.view.ViewGroup"
    ));

    private static final ClassNameMatcher RECYCLER_VIEW_CLASS =
            new ClassNameMatcher("androidx.recyclerview.widget.RecyclerView");

    public RecyclerViewNodeFilter() {
        super(new SearchLimit());
    }

    @Override
    protected ChildNodeResult toItem(AccessibilityNodeInfo node) {
        return new ChildNodeResult(node);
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
        // Null, not an empty set, means this event is ignored. A null root or a missing
        // RecyclerView also gives null.
        if (!CONTAINER_CLASSES.contains(eventText.toString())) {
            return null;
        }
        if (root == null) {
            return null;
        }

        // Only the first match is examined; any further RecyclerView on screen is ignored.
        AccessibilityNodeInfo recyclerViewNode = NodeUtils.findFirstNode(root, packageName, RECYCLER_VIEW_CLASS);
        if (recyclerViewNode == null) {
            return null;
        }

        Set<NodeResult> results = new HashSet<>();
        int childCount = recyclerViewNode.getChildCount();

        // Direct children only, with no deeper descendants. getChild may return null, so those
        // entries are skipped.
        for (int i = 0; i < childCount; i++) {
            AccessibilityNodeInfo child = recyclerViewNode.getChild(i);
            if (child == null) {
                continue;
            }

            CharSequence text = child.getText();
            // Children whose text is null or empty are dropped.
            if (text == null || text.length() == 0) {
                continue;
            }

            results.add(toItem(child));
        }

        return results;
    }
}
