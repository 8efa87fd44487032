package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

/**
 * This is the ZIMBarrageMessage class
 * message ：Barrage message content
 */
public class ZIMBarrageMessage extends ZIMMessage {
    public String message;
    /**
     * The constructor fixes type to BARRAGE, so callers need not set it.
     */
    public ZIMBarrageMessage(){ type = ZIMMessageType.BARRAGE;}
}
