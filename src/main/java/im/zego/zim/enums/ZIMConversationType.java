/*
 * The type's name starts every conversation key, as in GROUP:g1, so equal IDs of different types
 * stay apart.
 */
package im.zego.zim.enums;

/**
 * Conversation type: a peer, a room or a group.
 */
public enum ZIMConversationType {
    PEER, ROOM, GROUP
}
