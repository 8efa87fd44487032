/*
 * Receives the result of callCancel: the call ID and the outcome.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMCallCancelSentCallback {
    void onCallCancelSent(String callID, ZIMError errorInfo);
}
