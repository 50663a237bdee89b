package app.message;

import android.util.Patterns;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Set;

import app.device.KnownPackageChecker;
import app.device.LinkExtractor;

/**
 * A link preview a chat shows (its content node): the text and the links in it.
 */
public class LinkInfo {

    private final String text;
    private final Set<String> links;

    private LinkInfo(String text, Set<String> links) {
        this.text = text;
        this.links = links;
    }

    /**
     * @return null when the node shows no link
     */
    public static LinkInfo fromNode(AccessibilityNodeInfo node) {
        CharSequence text = node.getText() != null ? node.getText() : node.getContentDescription();
        if (text == null) {
            return null;
        }
        Set<String> links = LinkExtractor.extractDomains(Patterns.WEB_URL, Patterns.IP_ADDRESS, KnownPackageChecker.getInstance(), text.toString());
        return links.isEmpty() ? null : new LinkInfo(text.toString(), links);
    }

    public String getText() {
        return text;
    }

    public Set<String> getLinks() {
        return links;
    }
}
