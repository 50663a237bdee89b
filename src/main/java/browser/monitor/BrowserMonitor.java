package browser.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.websecurity.WebSecurityFacade;
import com.lantavia.websecurity.WebSecuritySdk;

import scan.ScanSettings;
import scan.UrlScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Singleton that filters accessibility events from listed browsers. On one background thread it
 * reads each window's URL and sends it to the web security scan. pageState is touched only from
 * that thread.
 */
class BrowserMonitor {

    static final String ABOUT_BLANK = "about:blank";

    private static final String logTag = "f";

    private static BrowserMonitor instance;

    private PageState pageState;
    private Executor executor;
    private Context context;
    private BdAccessibilityService accessibilityService = null;
    private List<String> browserPackages;

    private BrowserMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.executor = Executors.newSingleThreadExecutor();
        this.pageState = new PageState();
        this.browserPackages = BrowserRegistry.getPackageNames();
    }

    /**
     * Returns 0 when no window can be wrapped, which matches only an event whose own window id is
     * also 0.
     */
    private int getWindowIdOf(AccessibilityNodeInfo nodeInfo) {
        AccessibilityNodeInfo nodeCopy = nodeInfo == null ? null : AccessibilityNodeInfo.obtain(nodeInfo);
        NodeWrapper nodeWrapper = wrapActiveWindow(nodeCopy);

        int windowId = nodeWrapper == null ? 0 : nodeWrapper.getWindowId();
        if (nodeWrapper != null)
            recycleNode(nodeWrapper.node);
        if (!(nodeWrapper instanceof ParentNodeWrapper))
            recycleNode(nodeCopy);
        return windowId;
    }

    public static BrowserMonitor getInstance() {
        if (BrowserMonitor.instance == null)
            throw new NotInitializedException("BrowserMonitor not initialized");

        return BrowserMonitor.instance;
    }

    /**
     * Climbs parents to the topmost node and recycles every node passed on the way, including the
     * input if it has a parent. Null input gives null.
     */
    private NodeWrapper wrapRootNode(AccessibilityNodeInfo nodeInfo) {
        AccessibilityNodeInfo rootNode = null;
        while (nodeInfo != null) {
            if (rootNode != null) {
                rootNode.recycle(); // recycle last node
            }
            rootNode = nodeInfo;
            nodeInfo = rootNode.getParent();
        }

        return rootNode != null ? new ParentNodeWrapper(rootNode) : null;
    }

    /**
     * Prefers the service's active-window root and otherwise climbs from nodeInfo. Any exception,
     * including from a null accessibilityService after disconnect, is logged and gives null.
     */
    private NodeWrapper wrapActiveWindow(AccessibilityNodeInfo nodeInfo) {
        try {
            AccessibilityNodeInfo rootNode = this.accessibilityService.getRootInActiveWindow();

            return rootNode == null ? this.wrapRootNode(nodeInfo) : new RootNodeWrapper(rootNode);
        } catch (Exception exception) {
            SharedUtils.logError(logTag, exception.getMessage());
        }

        return null;
    }

    /**
     * The first instance is kept and later calls are ignored. A null context throws.
     */
    public static void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException();

        if (BrowserMonitor.instance == null) {
            BrowserMonitor.instance = new BrowserMonitor(context);
        }
    }

    /**
     * Recycling an already recycled node throws IllegalStateException; it is reported with the
     * node's hash instead of propagating.
     */
    private void recycleNode(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null)
            return;

        try {
            nodeInfo.recycle();
        } catch (IllegalStateException ex1) {
            SharedUtils.reportMessage(WebSecuritySdk.getListener(), "nodeInfoHashCode: " + nodeInfo.hashCode());
            SharedUtils.reportError(WebSecuritySdk.getListener(), ex1);
        }
    }

    /**
     * Only filters on the calling thread. Node reading and scanning run on the executor, so the
     * caller does not wait for them.
     */
    void onAccessibilityEvent(AccessibilityEvent event) {

        if (event == null)
            return;

        // Before API 23, no browser events are processed.
        if (!BrowserRegistry.getInstance().isMarshmallowOrNewer())
            return;

        if (event.getPackageName() == null)
            return;

        String packageName = event.getPackageName().toString();

        // filter for browsers
        if (!this.browserPackages.contains(packageName))
            return;

        // The scan setting is read on every event, so turning it off applies to the next event.
        // The mask below, 2081, is 2048 + 32 + 1, the three listed event types; any single bit
        // passes.
        if (!ScanSettings.getInstance().isScanEnabled())
            return;

        // filter for events: TYPE_WINDOW_CONTENT_CHANGED, TYPE_WINDOW_STATE_CHANGED, TYPE_VIEW_CLICKED
        if (!BrowserRegistry.hasFlag(event.getEventType(), 2081))
            return;

        // click events are only handled for Firefox
        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_CLICKED) == AccessibilityEvent.TYPE_VIEW_CLICKED
                && !"org.mozilla.firefox".equals(packageName))
            return;

        // getSource can throw IllegalStateException; the error is reported and the event dropped.
        AccessibilityNodeInfo nodeInfo;
        try {
            nodeInfo = event.getSource();
        } catch (IllegalStateException ex1) {
            SharedUtils.reportError(WebSecuritySdk.getListener(), ex1);
            return;
        }

        // Event values are captured now because the AccessibilityEvent may be reused once this
        // callback returns.
        this.executor.execute(new EventTask(new BrowserEvent(
                packageName,
                event.getClassName(),
                nodeInfo,
                event.getWindowId(),
                event.getEventType())
        ));
    }

    /**
     * Null throws; call clearAccessibilityService to drop the service.
     */
    void setAccessibilityService(BdAccessibilityService accessibilityService) {
        if (accessibilityService == null)
            throw new IllegalArgumentException();

        this.accessibilityService = accessibilityService;
    }

    static boolean isInitialized() {
        return BrowserMonitor.instance != null;
    }

    void clearAccessibilityService() {

        this.accessibilityService = null;
    }

    class ParentNodeWrapper extends NodeWrapper {
        ParentNodeWrapper(AccessibilityNodeInfo nodeInfo) {
            super(nodeInfo);
        }
    }

    class RootNodeWrapper extends NodeWrapper {
        RootNodeWrapper(AccessibilityNodeInfo nodeInfo) {
            super(nodeInfo);
        }
    }

    /**
     * Wraps either the active-window root or a root found by climbing parents; both subclasses
     * behave the same.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    abstract class NodeWrapper {
        AccessibilityNodeInfo node;

        NodeWrapper(AccessibilityNodeInfo nodeInfo) {
            this.node = nodeInfo;
        }

        /**
         * A stale node throws IllegalStateException, which becomes an empty list. A null result
         * passes through, and callers check for it.
         */
        List<AccessibilityNodeInfo> findNodesById(String nodeId) {
            try {
                return this.node.findAccessibilityNodeInfosByViewId(nodeId);
            } catch (IllegalStateException ex1) {
                return Collections.emptyList();
            }
        }

        int getWindowId() {

            return this.node.getWindowId();
        }
    }

    /**
     * Last scanned URL, its first category (1 is the default), and when it was recorded in
     * elapsedRealtime milliseconds.
     */
    private static class PageState {
        String url;
        int status;
        long timestamp;

    }

    private class EventTask implements Runnable {
        BrowserEvent event;

        EventTask(BrowserEvent event) {
            this.event = event;
        }

        /**
         * Rescan on a click, on a changed URL, or when the same URL last got a non-default
         * category more than 1000 ms ago. A null or empty URL never updates. The same URL with
         * status 1 is skipped however much time has passed.
         */
        private boolean shouldUpdate(String url, boolean viewClicked) {

            return !TextUtils.isEmpty(url)
                    && (
                    viewClicked
                            || !TextUtils.equals(pageState.url, url)
                            || (
                            TextUtils.equals(pageState.url, url) // same url
                                    && pageState.status != 1 // but the last result was not the default category
                                    && SystemClock.elapsedRealtime() - pageState.timestamp > 1000)
            ); // and more than 1 sec elapsed since the last check
        }

        @Override
        public void run() {
            AccessibilityNodeInfo nodeInfo = this.event.getSource();
            String packageName = this.event.getPackageName();
            int eventType = this.event.getEventType();

            boolean viewClicked = (eventType & AccessibilityEvent.TYPE_VIEW_CLICKED)
                    == AccessibilityEvent.TYPE_VIEW_CLICKED;

            BrowserHandler browserHandler = BrowserRegistry.forPackage(packageName);
            if (browserHandler == null) {
                recycleNode(nodeInfo);
                return;
            }

            // Events from a window other than the active one are dropped.
            int windowId = BrowserMonitor.this.getWindowIdOf(nodeInfo);
            if (event.getWindowId() != windowId) {
                recycleNode(nodeInfo);
                return;
            }

            // Without a network connection, only click events go on.
            if (!(SharedUtils.isNetworkConnected(context) || viewClicked)) {
                recycleNode(nodeInfo);
                return;
            }

            // The handler is new for each event, so its version is loaded every time;
            // ChromeBrowser's canDetectPageLoad depends on it.
            browserHandler.loadVersion(context.getPackageManager());

            NodeWrapper pageWrapper = BrowserMonitor.this.wrapActiveWindow(nodeInfo);
            browserHandler.readPage(pageWrapper);
            if (pageWrapper != null)
                recycleNode(pageWrapper.node);
            if (!(pageWrapper instanceof ParentNodeWrapper))
                recycleNode(nodeInfo);

            String url = browserHandler.getNormalizedUrl();

            if (this.shouldUpdate(url, viewClicked)) {
                // about:blank is recorded with the default category and not scanned, so repeated
                // about:blank events fail shouldUpdate.
                if (url.equalsIgnoreCase(BrowserMonitor.ABOUT_BLANK)) {
                    pageState.url = url;
                    pageState.status = 1;
                    pageState.timestamp = SystemClock.elapsedRealtime();
                    return;
                }

                UrlScanResult scanResult = new UrlScanResult();
                scanResult.packageName = browserHandler.getPackageName();
                scanResult.url = url;

                // scanResult is read right after this call, on this thread.
                WebSecurityFacade.getSdk().scan(scanResult, null);

                // Only status 200 updates pageState. Otherwise pageState.url still differs, so the
                // next event for this URL scans again.
                if (scanResult.statusCode == 200) {
                    pageState.url = url;
                    pageState.timestamp = SystemClock.elapsedRealtime();
                    pageState.status = 1; // default category unless the result has another

                    // A null or empty category list is filled with the default 1. pageState.status
                    // takes only the first category.
                    if (scanResult.categories != null) {
                        if (scanResult.categories.isEmpty()) {
                            scanResult.categories.add(1); // default category
                        } else {
                            if (scanResult.categories.get(0) != 1)
                                pageState.status = scanResult.categories.get(0);
                        }
                    } else {
                        scanResult.categories = new ArrayList<>();
                        scanResult.categories.add(1); // default category
                    }
                }
            }
        }
    }
}
