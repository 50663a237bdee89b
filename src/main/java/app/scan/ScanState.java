package app.scan;

import java.util.ArrayList;
import java.util.List;

import app.accessibility.result.MessageNodeResult;
import app.message.LinkInfo;

/**
 * What one search of a chat window found: its messages and its link previews.
 */
public class ScanState {

    private final List<MessageNodeResult> messageNodes;
    private final List<LinkInfo> linkInfos;

    public ScanState() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    public ScanState(List<MessageNodeResult> messageNodes, List<LinkInfo> linkInfos) {
        this.messageNodes = messageNodes;
        this.linkInfos = linkInfos;
    }

    public List<MessageNodeResult> getMessageNodes() {
        return messageNodes;
    }

    public List<LinkInfo> getLinkInfos() {
        return linkInfos;
    }
}
