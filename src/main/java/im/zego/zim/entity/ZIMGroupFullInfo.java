/*
 * Group record stored on the server. createGroup fills it in, and queries hand back this same
 * object rather than a copy.
 */
package im.zego.zim.entity;

import java.util.HashMap;

/**
 * This is the ZIMGroupFullInfo class.
 * baseInfo : group id and name
 * groupNotice : group announcement
 * groupAttributes : group attributes
 */
public class ZIMGroupFullInfo {
    public ZIMGroupInfo baseInfo;
    public String groupNotice;
    public HashMap<String, String> groupAttributes;
}
