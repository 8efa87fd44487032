package im.zego.zim.entity;

import java.util.HashMap;

/**
 * This is ZIMRoomAdvancedConfig class.
 * roomAttributes: room attributes
 * roomDestroyDelayTime:  how long does it take for the room to be destroyed after all users have exited
 */
public class ZIMRoomAdvancedConfig {
    /**
     * Defaults to 0 when unset; roomAttributes stays null unless assigned.
     */
    public int roomDestroyDelayTime;
    public HashMap<String, String> roomAttributes;

}
