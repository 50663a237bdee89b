package parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a chat's header tells of the contact a message came from: the name shown, whether the
 * chat is a group, whether the contact is a business (or shows a status text), whether the status
 * is a caption. Sent with a checked link as its "contact".
 */
public class ParseResult {

    private final String text;
    private final boolean group;
    private final boolean business;
    private final boolean caption;

    public ParseResult(String text, boolean group, boolean business, boolean caption) {
        this.text = text;
        this.group = group;
        this.business = business;
        this.caption = caption;
    }

    public String getText() {
        return text;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", text);
        json.put("is_group", group);
        json.put("is_business", business);
        json.put("has_caption", caption);
        return json;
    }
}
