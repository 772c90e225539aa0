/*
 * STAND-IN for the old Weibo share SDK (com.sina.weibo.sdk 3.x, not served by any registry): only the
 * members ShareActivity calls.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
