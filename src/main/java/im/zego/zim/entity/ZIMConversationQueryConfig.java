package im.zego.zim.entity;

/**
 * This is the ZIMConversationQueryConfig class.
 * count: The number of conversations to query
 * nextConversation: The next conversation of the current conversation
 */
public class ZIMConversationQueryConfig {
    /**
     * count defaults to 0 and nextConversation to null when not assigned.
     */
    public int count;
    public ZIMConversation nextConversation;
}
