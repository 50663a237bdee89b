package app.accessibility.result;

/**
 * A chat app's window searched for links, before any message of it is known: it carries the
 * package only.
 */
public class ChatNodeResult extends NodeResult {

    public ChatNodeResult(String packageName) {
        super(packageName, null, 0);
    }
}
