package scanning;

/**
 * Screen limits of the chat search: an editable field whose top lies below topLimit (in screen
 * pixels) is a chat's compose box.
 */
public class ScanConfig {

    public final int topLimit;

    public ScanConfig(int topLimit) {
        this.topLimit = topLimit;
    }
}
