package app.pelmevo;

/**
 * Something that finds T to check for scam links in what an app shows: the chat collectors
 * (the text nodes of a chat) and the browser sources (the links a page shows).
 */
public interface AlertSource<T> {
}
