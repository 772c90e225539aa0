/*
 * STAND-IN for the old Weibo share SDK (com.sina.weibo.sdk 3.x, not served by any registry): only the
 * members ShareActivity calls. A single-part Weibo message (older clients).
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public ImageObject mediaObject;
}
