package im.zego.zim.entity;

/**
 * This is the ZIMRoomAttributesDeleteConfig class.
 * isForce: Whether to force the deletion of the room attribute
 */
public class ZIMRoomAttributesDeleteConfig {
    /**
     * Defaults to false when the config is newly constructed.
     */
    public boolean isForce;
}
