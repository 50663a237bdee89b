package app.message;

/**
 * Tells the texts a chat window shows apart.
 */
public class TextChecker {

    /** A message text: anything but blank. */
    public static boolean isMessageText(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /** A caption (of a photo, or a contact's status line): one line of text. */
    public static boolean isCaption(CharSequence text) {
        return isMessageText(text) && text.toString().indexOf('\n') < 0;
    }
}
