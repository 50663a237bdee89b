package app.display;

/**
 * Where a chat's content starts on the screen: nodes whose bottom lies above limit (screen pixels)
 * belong to the app's bars, not to the conversation.
 */
public class ScreenLimits {

    public final int limit;

    public ScreenLimits(int limit) {
        this.limit = limit;
    }
}
