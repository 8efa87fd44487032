package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

/**
 * This is the ZIMTextMessage class
 * message : text message content
 */
public class ZIMTextMessage extends ZIMMessage {

    public String message;

    /**
     * The constructor fixes type to TEXT, so callers need not set it.
     */
    public ZIMTextMessage(){ type = ZIMMessageType.TEXT;}

}
