/*
 * ZIMImpl pushes these events to the recipient's registered handler and passes the recipient's own
 * ZIM instance. They run synchronously inside the sender's request. A message arrives as a
 * received copy that is already entered in the recipient's store. Peer events name the sender,
 * while room and group events name the room or group.
 */
package im.zego.zim.callback;

import im.zego.zim.ZIM;
import im.zego.zim.entity.ZIMMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Events pushed to a ZIM instance. Every method is empty, so an app overrides what it needs.
 */
public abstract class ZIMEventHandler {
    public void onReceivePeerMessage(ZIM zim, ZIMMessage message, String fromUserID) {}

    public void onReceiveRoomMessage(ZIM zim, ZIMMessage message, String fromRoomID) {}

    public void onReceiveGroupMessage(ZIM zim, ZIMMessage message, String fromGroupID) {}

    public void onRoomAttributesUpdated(ZIM zim, HashMap<String, String> roomAttributes, String roomID) {}

    public void onRoomAttributesDeleted(ZIM zim, ArrayList<String> attributeKeys, String roomID) {}

    /**
     * timeout is the inviter's value in seconds; 0 or less means no deadline.
     */
    public void onCallInvitationReceived(ZIM zim, String callID, String inviter, int timeout, String extendedData) {}

    public void onCallInvitationCancelled(ZIM zim, String callID, String inviter, String extendedData) {}

    public void onCallInvitationAccepted(ZIM zim, String callID, String invitee, String extendedData) {}

    public void onCallInvitationRejected(ZIM zim, String callID, String invitee, String extendedData) {}
}
