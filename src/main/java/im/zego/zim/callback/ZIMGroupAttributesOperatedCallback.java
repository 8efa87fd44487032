/*
 * Receives the outcome of setting or deleting group attributes.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMGroupAttributesOperatedCallback {
    void onGroupAttributesOperated(String groupID, ZIMError errorInfo);
}
