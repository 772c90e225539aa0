/*
 * STAND-IN for the old Weibo share SDK (com.sina.weibo.sdk 3.x, not served by any registry): only the
 * members ShareActivity calls. The API talks to the Weibo client through the
 * package manager and intents: without the client installed it reports so, a request starts the client's
 * share screen, and only a result intent the client sends back reaches the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";
    /** The lowest client API level that takes share requests. */
    public static final int MIN_SUPPORT_API = 10000;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context.getApplicationContext(), appKey);
    }

    private static class Api implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private PackageInfo client() {
            try {
                return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp() {
            registered = client() != null;
            return registered;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return client() != null;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return getWeiboAppSupportAPI() >= MIN_SUPPORT_API;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            PackageInfo info = client();
            return info == null ? -1 : info.versionCode;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (client() == null) {
                return false;
            }
            Intent intent = new Intent(ACTION_SHARE);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_appPackage", activity.getPackageName());
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            if (request instanceof SendMultiMessageToWeiboRequest) {
                WeiboMultiMessage m = ((SendMultiMessageToWeiboRequest) request).multiMessage;
                if (m != null && m.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, m.textObject.text);
                }
                // Only whether an image exists is sent, not the image itself, unlike the SDK,
                // which packs the image data into the request for the client.
                intent.putExtra("_weibo_has_image", m != null && m.imageObject != null && m.imageObject.bitmap != null);
            } else if (request instanceof SendMessageToWeiboRequest) {
                WeiboMessage m = ((SendMessageToWeiboRequest) request).message;
                intent.putExtra("_weibo_has_image", m != null && m.mediaObject != null && m.mediaObject.bitmap != null);
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
