package im.zego.zim.entity;

/**
 * This is the ZIMMessageQueryConfig class.
 * count: The number of messages to query
 * nextMessage: next Message
 * reverse: query direction
 */
public class ZIMMessageQueryConfig {
    /**
     * The defaults are count 0, nextMessage null and reverse false.
     */
    public int count;
    public ZIMMessage nextMessage;
    public boolean reverse;
}
