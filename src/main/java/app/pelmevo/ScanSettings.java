package app.pelmevo;

import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.result.NodeResult;
import app.accessibility.result.SearchLimit;
import app.accessibility.result.SimpleNodeResult;
import app.accessibility2.AccessibilityNodeCollector;

/**
 * The chat collector of Instagram's direct messages: the text nodes of its window, as the base
 * collector walks them.
 */
public class ScanSettings extends AccessibilityNodeCollector {

    public ScanSettings() {
        super(new SearchLimit());
    }

    @Override
    protected NodeResult toItem(AccessibilityNodeInfo node) {
        return new SimpleNodeResult(node);
    }
}
