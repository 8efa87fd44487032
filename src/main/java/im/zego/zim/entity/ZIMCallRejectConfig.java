package im.zego.zim.entity;

/**
 * This is the ZIMCallRejectConfig class.
 * extendedData : extended information.
 */
public class ZIMCallRejectConfig {
    /**
     * Stays null unless assigned, because that is Java's default for reference fields.
     */
    public String extendedData;
}
