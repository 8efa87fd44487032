/*
 * Outcome passed to every callback. ZIMImpl.answer creates one per request and changes code only
 * when the request is refused.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMErrorCode;

/**
 * This is the ZIMError class.
 * code : SUCCESS when all went well
 * message : what went wrong, empty on success
 */
public class ZIMError {
    public ZIMErrorCode code = ZIMErrorCode.SUCCESS;
    public String message = "";
}
