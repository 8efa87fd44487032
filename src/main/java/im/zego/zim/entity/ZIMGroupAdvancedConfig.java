package im.zego.zim.entity;

import java.util.HashMap;

/**
 * This is the ZIMGroupAdvancedConfig class.
 * groupNotice : group announcement
 * groupAttributes : group attributes
 */
public class ZIMGroupAdvancedConfig {
    /**
     * The field type is HashMap, so other Map implementations must be copied into one first.
     */
    public HashMap<String, String> groupAttributes;
    public String groupNotice;
}
