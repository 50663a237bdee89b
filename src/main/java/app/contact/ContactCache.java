package app.contact;

import java.util.LinkedHashMap;
import java.util.Map;

import app.scan.MessageInfo;
import app.scan.ScanState;
import parser.ParseResult;

/**
 * The contacts of the chats last opened in WhatsApp, by the name shown (at most 100), so that a
 * notification or link from that contact can carry what its chat showed. The control stage
 * switches it: loading (chat contacts are collected) and ready (conversation minhash).
 */
public class ContactCache {

    private static ContactCache instance;

    private final Map<String, ParseResult> entries = new LinkedHashMap<String, ParseResult>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ParseResult> eldest) {
            return size() > 100;
        }
    };

    private ParseResult current;
    private volatile boolean loading;
    private volatile boolean ready;

    public static synchronized ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Whether the conversation open now is the current contact's. */
    public synchronized boolean matchesCurrent(CharSequence contactName) {
        return current != null && contactName != null && contactName.toString().equals(current.getText());
    }

    /** The current contact, for a new search of its conversation. */
    public synchronized ParseResult refreshCurrent(ScanState state) {
        return current;
    }

    /** Makes the contact a conversation header shows the current one, and remembers it. */
    public synchronized ParseResult select(MessageInfo info, ScanState state) {
        current = new ParseResult(info.contactName, info.group, info.business, info.caption);
        entries.put(info.contactName, current);
        return current;
    }

    public synchronized ParseResult getEntry(String name) {
        if (name == null) {
            return null;
        }
        return entries.get(name);
    }
}
