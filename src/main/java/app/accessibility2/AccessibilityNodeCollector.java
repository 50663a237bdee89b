/*
 * Gathers text-bearing accessibility nodes that belong to one application and turns each one into
 * a NodeResult through the subclass's toItem. collectFromRoot is the entry point. A root that has
 * its own text becomes the only result. Otherwise collectTextNodes walks the root's children and
 * keeps each one that is non-editable, is not a WebView, has a matching package and has a bottom
 * edge at or below the screen limit. The SearchLimit given at construction is used only by
 * getFilter.
 */
package app.accessibility2;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.display.ScreenLimits;
import app.display.ScreenLimitsProvider;
import app.evrovio.Logger;
import app.accessibility.result.NodeResult;
import app.accessibility.result.SearchLimit;
import app.pelmevo.AlertSource;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class AccessibilityNodeCollector implements AlertSource<Set<NodeResult>> {
    private static final Logger logger = Logger.getInstance();
    private static final String logTag = logger.getTag(AccessibilityNodeCollector.class);
    private final SearchLimit filter;
    private final String tag;

    /**
     * Rejects a null filter at once with NullPointerException, so getFilter never returns null.
     */
    protected AccessibilityNodeCollector(SearchLimit filter) {
        Objects.requireNonNull(filter);
        this.filter = filter;
        tag = logger.getTag(this);
    }

    /**
     * Inspects only the children of root, not root itself. A child with text ends the descent on
     * that branch, and a textless child is searched only when descendIntoScrollablePanels is true.
     */
    private Set<NodeResult> collectTextNodes(AccessibilityNodeInfo root, String applicationId, boolean descendIntoScrollablePanels) {
        Set<NodeResult> nodes = new HashSet<>();
        int numChildren = root.getChildCount();
        if (numChildren > 0) {
            for (int i = 0; i < numChildren; i++) {
                AccessibilityNodeInfo child = root.getChild(i);
                if (child == null) {
                    continue;
                }
                CharSequence windowName = child.getPackageName();
                // A child whose package name is null or differs from applicationId is dropped
                // together with its whole subtree.
                if (windowName != null && applicationId.contentEquals(windowName)) {
                    CharSequence className = child.getClassName();
                    // we don't collect data from webview nodes
                    if (className == null ||
                            !"android.webkit.WebView".contentEquals(className)) {

                        // ignore editable fields
                        if (!child.isEditable()) {
                            // add all text nodes to the list
                            if (child.getText() != null) {
                                // Keeps the node only when its bottom is at or below the limit:
                                // with a limit of 100, a bottom of 80 is skipped and a bottom of
                                // 120 is kept.
                                if (!isAboveBottomLimit(child)) {
                                    nodes.add(toItem(child));
                                }
                            } else if (descendIntoScrollablePanels) {
                                // collect recursively
                                nodes.addAll(collectTextNodes(child, applicationId, true));
                            }
                        }
                    }
                }
            }
        }
        return nodes;
    }

    private boolean isAboveBottomLimit(AccessibilityNodeInfo node) {
        Rect screenLocation = new Rect();

        /*
           Get the location of this view on the screen
           This coordinates are not local but screen-relative
           so statusbar and notification bar will be part of the value
        */
        node.getBoundsInScreen(screenLocation);
        // The limits are read from the provider on every call, so a changed limit applies to the
        // next node checked.
        ScreenLimits optBar = ScreenLimitsProvider.getInstance().getLimits();
        return screenLocation.bottom < optBar.limit;
    }

    public SearchLimit getFilter() {
        return filter;
    }

    protected abstract NodeResult toItem(AccessibilityNodeInfo node);

    public Set<NodeResult> collectFromRoot(String applicationId, AccessibilityService accessibilityService, AccessibilityEvent event, AccessibilityNodeInfo rootNode, CharSequence windowName, boolean descendIntoScrollablePanels) {
        Set<NodeResult> rootNodes = new HashSet<>();

        // A null result, unlike an empty set, means nothing was scanned: the root was null, or it
        // was an editable node with text.
        if (rootNode == null) {
            return null;
        }
        // add the root node as item if it has text in instead of collecting inner nodes
        if (rootNode.getText() != null) {
            // dont scan editable text nodes
            if (rootNode.isEditable()) {
                return null;
            }

            // A root with text skips the package, WebView and bottom-limit checks that children go
            // through.
            rootNodes.add(toItem(rootNode));
        } else {
            rootNodes = collectTextNodes(rootNode, applicationId, descendIntoScrollablePanels);
        }

        return rootNodes;
    }
}
