/*
 * STAND-IN for the old Weibo share SDK (com.sina.weibo.sdk 3.x, not served by any registry): only the
 * members ShareActivity calls. Result codes.
 */
package com.sina.weibo.sdk.constant;

public class WBConstants {
    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
