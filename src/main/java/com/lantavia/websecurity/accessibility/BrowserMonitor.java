/*
 * Turns accessibility events from supported browsers into URL checks. The single instance, made by
 * init from the application context, filters each event on the calling thread, copies what it
 * needs, and queues an EventTask on a one-thread executor. The task finds the active window's root
 * node, reads the URL through the package's Browser object, and recycles the nodes. It then uses
 * the shared UrlState to decide whether to send the URL for a synchronous check. UrlState is read
 * and written only inside EventTask, so the single executor thread handles those updates one event
 * at a time.
 */
package com.lantavia.websecurity.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.websecurity.ResultInfo;
import com.lantavia.websecurity.WebSecurity;
import com.lantavia.websecurity.WebSecurityTasks;
import com.lantavia.websecurity.model.LicenseActivatorImpl;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * BrowserMonitor is responsible with browser data collection and real time protection
 */

class BrowserMonitor {

    private static final String TAG = "a";

    private static BrowserMonitor instance;
    private BdAccessibilityService accessibilityService = null;
    private Context context;
    private List<String> browserPackageNames;
    private UrlState state;
    private Executor executor;

    private BrowserMonitor(Context context) {
        this.context = context.getApplicationContext();
        // A single thread runs the queued EventTasks one after another in arrival order, so a slow
        // synchronous URL check delays every later event.
        executor = Executors.newSingleThreadExecutor();

        state = new UrlState();
        browserPackageNames =
                AccessibilityUtils.getInstance(this.context).getSupportedBrowsersPackageNames();
    }

    static boolean isInitialized() {
        return instance != null;
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (instance == null) {
            instance = new BrowserMonitor(context);
        }
    }

    public static BrowserMonitor getInstance() {
        if (instance == null) {
            throw new NotInitializedException("BrowserMonitor not initialized");
        }

        return instance;
    }

    /**
     * Walks up the parents of the given node, recycling every node except the topmost one.
     *
     * @param nodeInfo node to start from; recycled unless it is itself the topmost node.
     * @return wrapper over the topmost node found, or null if nodeInfo is null.
     */
    private NodeWrapper findRootNode(AccessibilityNodeInfo nodeInfo) {
        AccessibilityNodeInfo parentView = nodeInfo;
        AccessibilityNodeInfo processingView = null;

        while (parentView != null) {
            // Each node is recycled only after its parent has been fetched. For source C with
            // parent B and grandparent A, C and B are recycled and A is wrapped.
            if (processingView != null) {
                processingView.recycle();
            }

            processingView = parentView;
            parentView = processingView.getParent();
        }

        return processingView != null ? new FallbackNodeWrapper(processingView) : null;
    }

    /**
     * Prefers the service's root of the active window and walks up from the event source only when
     * that root is null. Any exception, including one from a service that was never set, is logged
     * and gives null.
     */
    private NodeWrapper wrapActiveWindow(AccessibilityNodeInfo nodeInfo) {
        try {
            AccessibilityNodeInfo rootNode = accessibilityService.getRootInActiveWindow();

            return rootNode == null ?
                    findRootNode(nodeInfo) :
                    new RootNodeWrapper(rootNode);
        } catch (Exception e) {
            BDUtils.logDebugError(TAG, e.getMessage());
        }
        return null;
    }

    private void safelyRecycle(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return;
        }

        try {
            // Recycling an already recycled node throws IllegalStateException, which is reported
            // with the node's hash code instead of being propagated.
            nodeInfo.recycle();
        } catch (IllegalStateException e) {
            BDUtils.reportMessage(WebSecurity.getCrashReporter(), "nodeInfoHashCode: " + nodeInfo.hashCode());
            BDUtils.reportError(WebSecurity.getCrashReporter(), e);
        }
    }

    /**
     * Recycles the root node and, unless the walk up from it already did so, the source node.
     */
    private void recycleNodes(NodeWrapper rootNode, AccessibilityNodeInfo nodeInfo) {
        // With a fallback root, the walk up has already recycled nodeInfo, unless nodeInfo is
        // itself the root, and then rootNode.node recycles it once.
        if (!(rootNode instanceof FallbackNodeWrapper)) {
            safelyRecycle(nodeInfo);
        }
        if (rootNode != null) {
            safelyRecycle(rootNode.node);
        }
    }

    void onAccessibilityEvent(AccessibilityEvent event) {

        if (event == null) {
            return;
        }

        //don't do anything if accessibility use is not allowed
        if (!AccessibilityUtils.getInstance(context).useAccessibility()) {
            return;
        }

        if (event.getPackageName() == null) {
            return;
        }

        String packageName = event.getPackageName().toString();

        if (!browserPackageNames.contains(packageName)) {
            return;
        }

        // filter the license
        if (!LicenseActivatorImpl.INSTANCE.moduleOK(32)) {
            return;
        }

        // The three accepted event types are OR-ed into one mask for the check.
        if (!AccessibilityUtils.eventMatchesAnyType(event.getEventType(),
                AccessibilityEvent.TYPE_VIEW_CLICKED
                        | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)) {
            return;
        }

        // view click events are only handled for firefox
        if ((event.getEventType() & AccessibilityEvent.TYPE_VIEW_CLICKED) == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (!"org.mozilla.firefox".equals(packageName)) {
                return;
            }
        }
        AccessibilityNodeInfo nodeInfo;
        try {
            // Reading the source can throw IllegalStateException; the error is reported and the
            // event is dropped.
            nodeInfo = event.getSource();
        } catch (IllegalStateException e) {
            BDUtils.reportError(WebSecurity.getCrashReporter(), e);
            return;
        }

        // Package, class, source node, window id and type are read now on the calling thread,
        // because the task runs later on the executor.
        FentarelAccessibilityEvent fentarelEvent = new FentarelAccessibilityEvent(
                packageName, event.getClassName(), nodeInfo, event.getWindowId(), event.getEventType());
        executor.execute(new EventTask(fentarelEvent));
    }

    void setAccessibilityService(BdAccessibilityService accessibilityService) {
        if (accessibilityService == null) {
            throw new IllegalArgumentException();
        }

        // Must be set before events can resolve a root node; without it wrapActiveWindow catches
        // the failure and windowId becomes 0.
        this.accessibilityService = accessibilityService;
    }

    void clearAccessibilityService() {
        this.accessibilityService = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    abstract class NodeWrapper {
        AccessibilityNodeInfo node;

        NodeWrapper(AccessibilityNodeInfo nodeInfo) {
            this.node = nodeInfo;
        }

        List<AccessibilityNodeInfo> findNodesByViewId(String viewId) {
            try {
                return node.findAccessibilityNodeInfosByViewId(viewId);
            } catch (IllegalStateException e) {
                // A node that can no longer be queried gives an empty list rather than an
                // exception.
                return Collections.emptyList();
            }
        }

        int getWindowId() {
            return node.getWindowId();
        }
    }

    class RootNodeWrapper extends NodeWrapper {
        RootNodeWrapper(AccessibilityNodeInfo nodeInfo) {
            super(nodeInfo);
        }
    }

    class FallbackNodeWrapper extends NodeWrapper {
        FallbackNodeWrapper(AccessibilityNodeInfo nodeInfo) {
            super(nodeInfo);
        }
    }

    /**
     * Holds the last URL recorded, the elapsedRealtime in milliseconds when it was recorded, and a
     * result code: 1 after a blank page or a successful check, otherwise the first code the check
     * returned.
     */
    private static class UrlState {
        String url;
        long timestamp;
        int state;
    }

    private class EventTask implements Runnable {
        FentarelAccessibilityEvent event;

        EventTask(FentarelAccessibilityEvent event) {
            this.event = event;
        }


        /**
         * An empty URL never needs a check, even for a click. Example: the stored URL is the same
         * and the state is 2. A repeat 1500 ms later returns true, while one at 800 ms returns
         * false. With state 1 a repeat stays false until a click or a different URL.
         */
        private boolean isUrlCheckNeeded(String url, boolean isTypeViewTextChanged) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            boolean accessibilityAction = (!TextUtils.equals(state.url, url));

            if (!accessibilityAction && TextUtils.equals(state.url, url))
                if (state.state != 1 &&
                        (SystemClock.elapsedRealtime() - state.timestamp) > 1000) {
                    accessibilityAction = true;
                }

            if (isTypeViewTextChanged) {
                // view click events always trigger a check
                accessibilityAction = true;
            }
            return accessibilityAction;
        }


        @Override
        public void run() {
            AccessibilityNodeInfo nodeInfo = event.getNodeInfo();
            String packageName = event.getPackageName();
            int eventType = event.getEventType();

            boolean isTypeViewChanged = (eventType & AccessibilityEvent.TYPE_VIEW_CLICKED)
                    == AccessibilityEvent.TYPE_VIEW_CLICKED;

            Browser browser = AccessibilityUtils.getInstance(context).getBrowser(packageName);
            if (browser == null) {
                safelyRecycle(nodeInfo);
                return;
            }

            NodeWrapper rootNode = wrapActiveWindow(nodeInfo);
            // With no root, windowId is 0, so the event is dropped unless its own window id is
            // also 0.
            int windowId = rootNode == null ? 0 : rootNode.getWindowId();

            if (event.getWindowId() != windowId) {
                recycleNodes(rootNode, nodeInfo);
                return;
            }

            // When offline, only click events go on to collect a URL.
            if (!BDUtils.isNetworkConnected(context) && !isTypeViewChanged) {
                recycleNodes(rootNode, nodeInfo);
                return;
            }

            // init must run before collectData, and collectData must read the tree before
            // recycleNodes frees it; getURL then returns what was collected.
            browser.init(context.getPackageManager());
            browser.collectData(rootNode);

            String urlToTest = browser.getURL();
            // Nodes are released before the network check so they are not held during it.
            recycleNodes(rootNode, nodeInfo);

            if (isUrlCheckNeeded(urlToTest, isTypeViewChanged)) {
                // A blank page is recorded as state 1 without any network call, so repeats of it
                // are skipped until a click or a new URL arrives.
                if (urlToTest.equalsIgnoreCase("about:blank")) {
                    state.url = urlToTest;
                    state.state = 1;
                    state.timestamp = SystemClock.elapsedRealtime();
                    return;
                }

                ResultInfo info = new ResultInfo();
                info.browserPackageName = browser.getPackageName();
                info.sUrl = urlToTest;
                WebSecurityTasks.getInstance().checkOnChangeUrlSync(info, null);
                // State changes only on HTTP 200; after any other result the stored URL stays the
                // previous one, so the next event for this URL is checked again.
                if (info.resultConnection == HttpURLConnection.HTTP_OK) {
                    state.url = urlToTest;
                    state.timestamp = SystemClock.elapsedRealtime();
                    state.state = 1;

                    if (info.resultUrl != null) {
                        if (!info.resultUrl.isEmpty()) {
                            // A first code other than 1 is stored, so the same URL is rechecked
                            // once more than 1000 ms have passed since the timestamp.
                            if (info.resultUrl.get(0) != 1) {
                                state.state = info.resultUrl.get(0);
                            }
                        } else {
                            //empty result list: record the url as safe
                            info.resultUrl.add(1);
                        }
                    } else {
                        info.resultUrl = new ArrayList<>();
                        info.resultUrl.add(1);
                    }
                }
            }
        }
    }
}
