/*
 * Stored at login in the server's user map, under userID.
 */
package im.zego.zim.entity;

/**
 * This is the ZIMUserInfo class.
 * userID : user id
 * userName : user name
 */
public class ZIMUserInfo {
    public String userID;
    public String userName;
}
