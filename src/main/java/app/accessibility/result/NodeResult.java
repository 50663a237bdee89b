package app.accessibility.result;

import android.util.Patterns;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import app.device.KnownPackageChecker;
import app.device.LinkExtractor;

/**
 * A text a chat app shows (one message, or one text node of its window) as the chat collectors
 * find it: its package, text and links, the node it came from, when it was seen, and whether it
 * was received (0), sent (1) or that is unknown (2). Two results of one package with the same text
 * are equal.
 */
public abstract class NodeResult {

    private final String packageName;
    private final String text;
    private final int nodeId;
    private final long timestamp = System.currentTimeMillis();
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> links;

    protected NodeResult(AccessibilityNodeInfo node) {
        this(node.getPackageName() != null ? node.getPackageName().toString() : "",
                node.getText() != null ? node.getText().toString() : null,
                node.hashCode());
    }

    protected NodeResult(String packageName, String text, int nodeId) {
        this.packageName = packageName;
        this.text = text;
        this.nodeId = nodeId;
        this.links = text == null ? new HashSet<>()
                : LinkExtractor.extractDomains(Patterns.WEB_URL, Patterns.IP_ADDRESS, KnownPackageChecker.getInstance(), text);
    }

    public String getPackageName() {
        return packageName;
    }

    /** The app the links were seen in. */
    public String getOrigin() {
        return packageName;
    }

    public String getText() {
        return text;
    }

    public int getNodeId() {
        return nodeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** 0 received, 1 sent, 2 unknown: a node does not tell which. */
    public int getType() {
        return 2;
    }

    /** A copy of the links in the text. */
    public Set<String> getUrls() {
        return new HashSet<>(links);
    }

    public Set<String> getLinks() {
        return getUrls();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodeResult)) return false;
        NodeResult that = (NodeResult) o;
        return Objects.equals(packageName, that.packageName) && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, text);
    }
}
