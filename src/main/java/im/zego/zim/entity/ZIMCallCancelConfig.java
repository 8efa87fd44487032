package im.zego.zim.entity;

/**
 * This is the ZIMCallCancelConfig class.
 * extendedData : extended information.
 */
public class ZIMCallCancelConfig {
    /**
     * Stays null unless assigned, because that is Java's default for reference fields.
     */
    public String extendedData;
}
