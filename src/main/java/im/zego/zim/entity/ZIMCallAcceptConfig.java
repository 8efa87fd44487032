package im.zego.zim.entity;

/**
 * This is the ZIMCallAcceptConfig class.
 * extendedData : extended information.
 */
public class ZIMCallAcceptConfig {
    /**
     * Stays null unless assigned, because that is Java's default for reference fields.
     */
    public String extendedData;
}
