package app.scan;

/**
 * What a chat's header shows of the contact: name, whether the chat is a group, whether a business
 * name or status text shows, whether the status is a caption.
 */
public class MessageInfo {

    public final String contactName;
    public final boolean group;
    public final boolean business;
    public final boolean caption;

    public MessageInfo(String contactName, boolean group, boolean business, boolean caption) {
        this.contactName = contactName;
        this.group = group;
        this.business = business;
        this.caption = caption;
    }
}
