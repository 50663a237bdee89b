/*
 * Watches chat screens of a fixed set of messaging packages through accessibility events and
 * raises an alert for links found in their messages. handleEvent picks the node collector mapped
 * to the event's package, collects message nodes, and passes them to checkMessages. checkMessages
 * only queues nodes when an editable input field sits below the configured top limit, and it uses
 * the collector's SearchLimit so each node is queued once. A background MessageChecker drops URLs
 * already seen recently and URLs on the host set, then alerts on whatever remains. One shared
 * instance comes from getInstance, and its package whitelist is replaced under a static lock.
 */
package app.pelmevo;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.util.Patterns;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility2.AccessibilityNodeCollector;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.lambada.shared.util.ThreadedQueue;
import com.lantavia.zenlavex.alerts.data.LambadaBelbeDexAlert;
import app.accessibility3.FrameLayoutNodeFilter;
import app.accessibility3.RecyclerViewNodeFilter;
import app.accessibility3.ViewGroupNodeFilter;
import app.accessibility3.WhatsAppMessageFilter;
import app.evrovio.Logger;
import app.accessibility.result.ChatNodeResult;
import app.accessibility.result.NodeResult;
import app.accessibility.result.SearchLimit;
import scanning.ScanConfig;
import scanning.ScanConfigProvider;
import zenlavex.config.ZenlaVexSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;

public class SocialChatGuard implements ChatEventHandler {
    private static SocialChatGuard instance;
    private final MessageChecker checker;
    private final HashMap<String, AccessibilityNodeCollector> checkersByPackage;
    private static final Object lock = new Object();
    private static final HashSet<String> trustedHosts = new HashSet<>(Arrays.asList(
            "m.me"
    ));
    private final Logger logger;
    private final String tag;
    /**
     * Package names loaded from settings; updateWhitelist rewrites this set in place, so both
     * reads and writes go through the static lock.
     */
    private final Set<String> whitelist;

    /**
     * Consumer of the queued NodeResults; process runs on the queue's worker, and isDuplicate is
     * synchronized because it changes the shared hash window.
     */
    private static class MessageChecker extends ThreadedQueue<NodeResult> {
        private final Logger logger;
        /**
         * The list keeps insertion order for eviction while the set gives fast membership tests;
         * the two must always be changed together.
         */
        private final LinkedList<Integer> recentHashes = new LinkedList<>();
        private final HashSet<Integer> recentHashSet = new HashSet<>();
        private final String tag;

        public MessageChecker(AppContext appContext, Logger l) {
            super(appContext, "SocialMessageChecker", false);
            this.logger = l;
            this.tag = l.getTag(this);
        }

        @Override
        public void process(AppContext context, NodeResult result) {
            // This set is pruned in place by removeAll below, so the result handed to the alert
            // holds only the URLs that remain.
            Set<String> urls = result.getUrls();
            if (urls.isEmpty()) return;

            Set<String> trustedUrls = new HashSet<>();
            for (String url : urls) {
                // The duplicate test runs first for every URL, so a new URL is recorded in the
                // window even when it also matches the host set.
                if (isDuplicate(result, url)) {
                    trustedUrls.add(url);
                } else if (isSocialHostLink(url)) {
                    trustedUrls.add(url);
                }
            }

            urls.removeAll(trustedUrls);
            if (urls.isEmpty()) {
                return;
            }

            new LambadaBelbeDexAlert(result).submitAlert();
        }

        private boolean isSocialHostLink(String url) {
            Matcher matcher = Patterns.WEB_URL.matcher(url);
            if (!matcher.find()) {
                return false;
            }

            // The third capture group of the WEB_URL pattern is used as the host; a URL without
            // that group counts as not listed.
            String host = matcher.group(3);
            if (host == null) {
                return false;
            }

            host = host.startsWith("www.") ? host.substring(4) : host;
            return trustedHosts.contains(host);
        }

        private synchronized boolean isDuplicate(NodeResult result, String url) {
            if (recentHashes.size() > 100) {
                recentHashSet.remove(recentHashes.pop());
            }

            Integer hash = url.replaceFirst("^(http|https)://", "").hashCode() + 31;
            hash = result.getPackageName().hashCode() * 31 + hash;
            hash += result.getNodeId();
            if (!recentHashSet.add(hash)) {
                return true;
            }
            recentHashes.add(hash);
            return false;
        }
    }

    /**
     * Packages missing from this map make handleEvent return false without doing anything else.
     */
    private SocialChatGuard(AppContext context) {
        Objects.requireNonNull(context);
        this.logger = Logger.getInstance();
        this.tag = logger.getTag(this);

        this.whitelist = ZenlaVexSettings.getInstance(context).getSocialAppPackages();
        this.checker = new MessageChecker(context, logger);
        this.checkersByPackage = new HashMap<>();

        checkersByPackage.put("com.whatsapp", new WhatsAppMessageFilter());
        checkersByPackage.put("com.facebook.orca", new FrameLayoutNodeFilter());
        checkersByPackage.put("org.telegram.messenger", new RecyclerViewNodeFilter());
        checkersByPackage.put("com.discord", new ViewGroupNodeFilter());
        checkersByPackage.put("com.instagram.android", new ScanSettings());
    }

    /**
     * The context is only used on the first call, which builds the instance.
     */
    public synchronized static SocialChatGuard getInstance(AppContext context) {
        if (instance == null) {
            instance = new SocialChatGuard(context);
        }
        return instance;
    }

    /**
     * Matches only nodes whose class name is exactly android.widget.EditText and whose top screen
     * edge is strictly below config.topLimit; with topLimit 1200, a field at top 1500 passes and
     * one at 1200 does not.
     */
    private boolean isEditableFieldBelow(AccessibilityNodeInfo nodeInfo, ScanConfig config) {
        CharSequence sequence = nodeInfo.getClassName();
        if (sequence == null || !sequence.equals("android.widget.EditText")) {
            return false;
        }

        Rect rect = new Rect();
        nodeInfo.getBoundsInScreen(rect);

        // Returns `true` if top edge of editable field is below top limit
        return rect.top > config.topLimit;
    }

    /**
     * Walks the active window's tree breadth first and stops at the first qualifying field. The
     * walk returns false when no field qualifies or when the root is null.
     */
    private boolean hasEditableField(AccessibilityService service, NodeResult result) {
        // WhatsApp and Instagram skip the editable field lookup
        if ("com.whatsapp".equals(result.getPackageName())) {
            return true;
        } else if ("com.instagram.android".equals(result.getPackageName())) {
            return true;
        }

        // Breadth-first node visitation queue
        LinkedList<AccessibilityNodeInfo> queue = new LinkedList<>();
        queue.add(service.getRootInActiveWindow());

        ScanConfig config = ScanConfigProvider.getInstance().getConfig();

        do {
            AccessibilityNodeInfo nodeInfo = queue.poll();
            // Inside a do-while, continue jumps to the size check, so a null root with an empty
            // queue ends the walk.
            if (nodeInfo == null) continue;

            if (isEditableFieldBelow(nodeInfo, config)) {
                return true;
            }

            for (int i = 0, len = nodeInfo.getChildCount(); i < len; i++) {
                queue.add(nodeInfo.getChild(i));
            }

        } while (queue.size() > 0);

        return false;
    }

    /**
     * getInstance may build the guard here. Its whitelist is cleared and refilled under the same
     * lock that isWhitelisted takes, so a reader never sees the set half replaced.
     */
    public static void updateWhitelist(AppContext context, ZenlaVexSettings settings) {
        SocialChatGuard guard = SocialChatGuard.getInstance(context);
        HashSet<String> whitelist = settings.getSocialAppPackages();
        synchronized (lock) {
            guard.whitelist.clear();
            guard.whitelist.addAll(whitelist);
        }
    }

    /**
     * Returns false for null or empty input. Results are skipped when their text is null or
     * shorter than 4 characters, when they have no URLs, or when the SearchLimit already marked
     * them. The tree walk runs at most once per call, on the first result that gets past these
     * checks. If no field is found, the method returns false at once and queues nothing from that
     * call. Otherwise it returns true, even when every result was skipped.
     */
    private boolean checkMessages(AccessibilityService service, Set<NodeResult> results, SearchLimit limit) {
        if (results == null || results.size() == 0) {
            return false;
        }

        Boolean editableFieldMustBeFound = null;
        for (NodeResult result: results) {
            String content = result.getText();
            if (content == null || content.length() < 4) continue;

            Set<String> urls = result.getUrls();
            if (urls.isEmpty()) continue;
            // This check comes before the field lookup, so nodes that were already queued never
            // trigger a tree walk.
            if (limit.isSearched(result)) continue;

            if (editableFieldMustBeFound == null) {
                editableFieldMustBeFound = hasEditableField(service, result);
            }

            // There is no editable field to send a message on
            if (!editableFieldMustBeFound) {
                return false;
            }

            // Marking before queueing makes a later event that collects the same node skip it.
            limit.markSearched(result);
            checker.add(result);
        }

        return true;
    }

    @Override
    public boolean handleEvent(
            AccessibilityService service,
            AccessibilityEvent event,
            AccessibilityNodeInfo rootNode,
            boolean searchForLinks,
            String packageName,
            CharSequence text,
            boolean chatTurnedOnCheck) {
        AccessibilityNodeCollector strategy = checkersByPackage.get(packageName);
        if (strategy == null)  return false;

        // This package-level alert is raised before collection and does not depend on what the
        // collector finds.
        if (searchForLinks) {
            new LambadaBelbeDexAlert(new ChatNodeResult(packageName)).submitAlert();
        }

        Set<NodeResult> results = strategy.collectFromRoot(
                packageName, service, event, rootNode, text, chatTurnedOnCheck);
        // getFilter supplies the SearchLimit the collector keeps across events, so duplicate
        // suppression is per package.
        return checkMessages(service, results, strategy.getFilter());
    }

    @Override
    public synchronized void reset() {
        // Reads the static instance, which is this object when it was created through getInstance.
        SocialChatGuard guard = instance;
        if (guard == null) return;
        guard.checker.stop();
    }

    @Override
    public boolean isWhitelisted(String packageName) {
        synchronized (lock) {
            return whitelist.contains(packageName);
        }
    }
}
