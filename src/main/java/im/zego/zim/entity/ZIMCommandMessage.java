package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

/**
 * This is the ZIMCommandMessage class
 * message : command message content
 */
public class ZIMCommandMessage extends ZIMMessage {

    /**
     * Holds raw bytes rather than a String, unlike the text and barrage messages.
     */
    public byte[] message;

    public ZIMCommandMessage(){ type = ZIMMessageType.COMMAND;}

}
