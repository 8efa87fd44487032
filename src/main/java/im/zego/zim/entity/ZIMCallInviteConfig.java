package im.zego.zim.entity;

/**
 * This is the ZIMCallInviteConfig class.
 * timeout : the timeout of call invite.
 * extendedData : the extended information.
 */
public class ZIMCallInviteConfig {
    /**
     * Defaults to 0 when never assigned; this class does not fix the units.
     */
    public int timeout;
    public String extendedData;
}
