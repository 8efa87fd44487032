package im.zego.zim.entity;

/**
 * This is the ZIMRoomMemberQueryConfig class.
 * nextFlag: The value of nextFlag returned by the last query
 * count: Query the value of the number of room members
 */
public class ZIMRoomMemberQueryConfig {

    /**
     * This is a String here, whereas ZIMGroupMemberQueryConfig uses an int nextFlag.
     */
    public String nextFlag;
    public int count;
}
