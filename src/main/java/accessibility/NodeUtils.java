package accessibility;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.filter.NodeMatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class NodeUtils {
    /**
     * Packs the event type and both name hashes into the high 32 bits and the source's hash into
     * the low 32. Example: event 1 gives (1+31)*31 = 992; if the name hashes XOR to 8, the high
     * half is 1000. The masks keep a negative int from sign-extending into the other half. All
     * three objects must be non-null.
     */
    public static long computeNodeKey(int event, String packageName, String className, AccessibilityNodeInfo source) {
        return ((((((event + 31) * 31) + (packageName.hashCode() ^ className.hashCode())) & 4294967295L) << 32) | (source.hashCode() & 4294967295L));
    }

    public static List<AccessibilityNodeInfo> findNodes(AccessibilityNodeInfo inspected, String packageName, NodeMatcher... matchers) {
        return collectNodes(false, inspected, packageName, matchers);
    }

    /**
     * Breadth-first walk from inspected. A null root gives an empty list, and a null packageName
     * accepts every package. Nodes of another package are neither kept nor descended into. With no
     * matchers every visited node is kept. With first set, the walk stops at the first kept node.
     */
    private static List<AccessibilityNodeInfo> collectNodes(boolean first, AccessibilityNodeInfo inspected, String packageName, NodeMatcher... matchers) {
        List<AccessibilityNodeInfo> result = new ArrayList<>();
        LinkedList<AccessibilityNodeInfo> queue = new LinkedList<>();
        queue.add(inspected);
        do {
            AccessibilityNodeInfo node;
            try {
                node = queue.pop();
            } catch (NoSuchElementException e) {
                continue;
            }
            if (node != null) {
                if (packageName == null || packageName.contentEquals(node.getPackageName())) {
                    // A node accepted by any matcher is left out of the result; its children are still visited.
                    NodeMatcher[] checks = matchers;
                    int length = checks.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            result.add(node);
                            if (first) {
                                return result;
                            }
                            break;
                        } else if (checks[i].matches(node)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    int size = node.getChildCount();
                    if (size != 0) {
                        for (int childIndex = 0; childIndex < size; childIndex++) {
                            AccessibilityNodeInfo info = node.getChild(childIndex);
                            if (info != null) {
                                queue.add(info);
                            }
                        }
                    }
                }
            }
        } while (!queue.isEmpty());
        return result;
    }

    public static AccessibilityNodeInfo findFirstNode(AccessibilityNodeInfo inspected, String packageName, NodeMatcher... matchers) {
        List<AccessibilityNodeInfo> nodes = collectNodes(true, inspected, packageName, matchers);
        if (nodes.size() > 0) {
            return nodes.get(0);
        }
        return null;
    }

    /**
     * Only these event types refresh the monitor's last-event time.
     */
    public static boolean isRelevantEventType(int eventType) {
        return eventType == AccessibilityEvent.TYPE_VIEW_CLICKED || eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED || eventType == AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED;
    }
}
