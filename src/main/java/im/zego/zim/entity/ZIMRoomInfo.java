/*
 * Room identity; createRoom stores the given object and joinRoom returns that same object.
 */
package im.zego.zim.entity;

/**
 * This is the ZIMRoomInfo class.
 * roomID : room id
 * roomName : room name
 */
public class ZIMRoomInfo {
    public String roomID;
    public String roomName;
}
