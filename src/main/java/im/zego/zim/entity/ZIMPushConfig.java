/*
 * Holds push title, content and extended data for ZIMMessageSendConfig.pushConfig.
 */
package im.zego.zim.entity;

public class ZIMPushConfig {
    public String title;
    public String content;
    public String extendedData;
}
