/*
 * Per-conversation summary that ZIMImpl.enter keeps under the same key as the conversation's
 * messages. Because it is Serializable, logout can write it to the cache file and login can read
 * it back.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;

import java.io.Serializable;

/**
 * This is the ZIMConversation class.
 * conversationID : the peer's user id, or the room or group id
 * unreadMessageCount : received messages not yet read
 * lastMessage : the newest message
 * orderKey : the newest message's orderKey
 */
public class ZIMConversation implements Serializable {
    public String conversationID;
    public ZIMConversationType type;
    public int unreadMessageCount;
    /**
     * A conversation keeps notifying until setConversationNotificationStatus changes this value.
     */
    public ZIMConversationNotificationStatus notificationStatus = ZIMConversationNotificationStatus.NOTIFY;
    public ZIMMessage lastMessage;
    public long orderKey;
}
