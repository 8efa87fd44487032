package im.zego.zim.entity;

/**
 * This is the ZIMRoomAttributesSetConfig class.
 * isDeleteAfterOwnerLeft: Set whether to delete this attribute after the owner quits the room
 * isUpdateOwner: Whether to set the current user as the owner of the attribute, the room
 * attribute will not be deleted automatically after the owner set by the room attribute exits the room
 * isForce: Do you want to overwrite the attribute if it already exists
 */
public class ZIMRoomAttributesSetConfig {
    /**
     * The field order differs from the batch config, so match the flags by name, not by position,
     * when copying.
     */
    public boolean isForce;
    public boolean isUpdateOwner;
    public boolean isDeleteAfterOwnerLeft;
}
