/*
 * Stored per conversation; every new conversation starts at NOTIFY.
 */
package im.zego.zim.enums;

/**
 * Whether a conversation notifies of new messages.
 */
public enum ZIMConversationNotificationStatus {
    NOTIFY, DO_NOT_DISTURB
}
