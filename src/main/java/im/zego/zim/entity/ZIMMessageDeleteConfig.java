package im.zego.zim.entity;

/**
 * This is the ZIMMessageDeleteConfig class.
 * <p>
 * isAlsoDeleteServerMessage : Whether to delete the message from the server as well.
 */
public class ZIMMessageDeleteConfig {
    /**
     * Defaults to false when the config is newly constructed.
     */
    public boolean isAlsoDeleteServerMessage;
}
