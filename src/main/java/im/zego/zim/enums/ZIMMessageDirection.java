/*
 * send stamps SEND on sent messages and RECEIVE on delivered copies; only RECEIVE raises unread
 * counts.
 */
package im.zego.zim.enums;

/**
 * Whether the message was sent or received by this user.
 */
public enum ZIMMessageDirection {
    SEND, RECEIVE
}
