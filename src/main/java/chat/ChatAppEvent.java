package chat;

/**
 * A chat app chat protection covers came to the foreground.
 */
public class ChatAppEvent {

    private final String packageName;

    public ChatAppEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
