/*
 * The three kinds of message a ZIMMessage can carry.
 */
package im.zego.zim.enums;

/**
 * Message type, fixed by the message subclass.
 */
public enum ZIMMessageType {
    TEXT, COMMAND, BARRAGE
}
