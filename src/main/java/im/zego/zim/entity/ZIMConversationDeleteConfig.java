package im.zego.zim.entity;

/**
 * This is the ZIMConversationDeleteConfig class.
 * <p>
 * isAlsoDeleteServerConversation : If you want to delete the server session data together
 */
public class ZIMConversationDeleteConfig {
    /**
     * Defaults to false, so only local deletion is requested unless this is set.
     */
    public boolean isAlsoDeleteServerConversation;
}
