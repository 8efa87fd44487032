/*
 * Entry in a group's member map; ZIMImpl allows owner-only actions only when memberRole is 1.
 */
package im.zego.zim.entity;

/**
 * This is the ZIMGroupMemberInfo class.
 * memberNickname : the member's nickname in the group
 * memberRole : 1 for the owner, 3 for a member
 */
public class ZIMGroupMemberInfo extends ZIMUserInfo {
    public String memberNickname;
    public int memberRole;
}
