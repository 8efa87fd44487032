package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessagePriority;

/**
 * This is the ZIMMessageSendConfig class
 * ZIMMessagePriority: The priority of the message, the default is low priority
 * ZIMPushConfig: configuration of push
 */
public class ZIMMessageSendConfig {
    /**
     * Priority starts at LOW, and pushConfig stays null unless assigned.
     */
    public ZIMMessagePriority priority = ZIMMessagePriority.LOW;
    public ZIMPushConfig pushConfig;
}
