/*
 * Holds the folder in which ZIMImpl reads and writes each user's cache file.
 */
package im.zego.zim.entity;

/**
 * This is the ZIMCacheConfig class.
 * cachePath : the folder of the local cache, the application's files dir when null
 */
public class ZIMCacheConfig {
    public String cachePath;
}
