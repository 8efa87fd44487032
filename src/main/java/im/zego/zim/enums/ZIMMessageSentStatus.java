/*
 * send sets SUCCESS before delivery and FAILED when the request is refused.
 */
package im.zego.zim.enums;

/**
 * Result of sending a message.
 */
public enum ZIMMessageSentStatus {
    SUCCESS, FAILED
}
