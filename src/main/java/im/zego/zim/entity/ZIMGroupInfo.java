package im.zego.zim.entity;

/**
 * This is the ZIMGroupInfo class.
 * groupID : group id
 * groupName : group name
 */
public class ZIMGroupInfo {
    /**
     * Both fields are plain strings and stay null unless assigned.
     */
    public String groupID;
    public String groupName;
}
