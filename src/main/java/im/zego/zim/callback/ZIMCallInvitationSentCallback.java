/*
 * Receives the result of callInvite: the new call ID, which is null when refused, and the outcome.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMCallInvitationSentCallback {
    void onCallInvitationSent(String callID, ZIMError errorInfo);
}
