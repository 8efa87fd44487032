package im.zego.zim.entity;

/**
 * This is the ZIMGroupMemberQueryConfig class
 */
public class ZIMGroupMemberQueryConfig {
    /**
     * nextFlag is an int here but a String in ZIMRoomMemberQueryConfig.
     */
    public int count;
    public int nextFlag;
}
