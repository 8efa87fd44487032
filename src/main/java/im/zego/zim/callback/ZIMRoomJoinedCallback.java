/*
 * Receives the joined room's info, or null when refused.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMRoomInfo;

public interface ZIMRoomJoinedCallback {
    void onRoomJoined(ZIMRoomInfo roomInfo, ZIMError errorInfo);
}
