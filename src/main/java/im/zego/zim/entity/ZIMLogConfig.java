/*
 * Controls ZIMImpl's log file. It is read at every log write, so a change takes effect with the
 * next line written.
 */
package im.zego.zim.entity;

/**
 * This is the ZIMLogConfig class.
 * logPath : the folder of the log file, the application's files dir when null
 * logSize : the size in bytes past which the log starts over, no limit when 0
 */
public class ZIMLogConfig {
    public String logPath;
    public long logSize;
}
