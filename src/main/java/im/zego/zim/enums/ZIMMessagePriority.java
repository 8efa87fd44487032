/*
 * Three message priority levels, declared in order from LOW to HIGH.
 */
package im.zego.zim.enums;

/**
 * Priority of a message.
 */
public enum ZIMMessagePriority {
    LOW, MEDIUM, HIGH
}
