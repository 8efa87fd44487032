package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;

import java.io.Serializable;

/**
 * This is the ZIMMessage class
 * type: message type
 * timestamp: the time when the message was created
 * direction: message direction
 * sentStatus: sent status
 * conversationType: conversation type
 * messageID: message ID
 * conversationID: conversation ID
 * senderUserID: the userID of the sender
 */

public class ZIMMessage implements Serializable {

    /**
     * This is null on a bare ZIMMessage; only the subclass constructors assign it. Direction,
     * sentStatus and conversationType default to SEND, SUCCESS and PEER.
     */
    public ZIMMessageType type;
    public long timestamp;
    public ZIMMessageDirection direction = ZIMMessageDirection.SEND;
    public ZIMMessageSentStatus sentStatus = ZIMMessageSentStatus.SUCCESS;
    public ZIMConversationType conversationType = ZIMConversationType.PEER;
    public long messageID;
    public long orderKey;
    public long localMessageID;
    public String conversationID;
    public String senderUserID;
    public long conversationSeq;

}
