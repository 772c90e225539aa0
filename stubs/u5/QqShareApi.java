/*
 * STAND-IN for the QQ open SDK's share API (obfuscated here as u5.QqShareApi, for QQShare / QzoneShare; the
 * SDK is not served by any registry). share() hands the parameters to the QQ client through an intent when it
 * is installed (its answer comes back through TencentClient.handleActivityResult), else it reports "not
 * installed" to the callback.
 */
package u5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import b6.CallbackError;
import b6.TencentClient;
import b6.UiCallback;

public class QqShareApi {
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";

    private final String token;

    public QqShareApi(Context context, String token) {
        this.token = token;
    }

    public void share(Activity activity, Bundle params, UiCallback callback) {
        if (!TencentClient.isQqInstalled(activity)) {
            callback.onError(new CallbackError(TencentClient.ERROR_NOT_INSTALLED, "QQ未安装", null));
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(TencentClient.QQ_PACKAGE);
        intent.putExtras(params);
        if (token != null) {
            intent.putExtra("access_token", token);
        }
        activity.startActivityForResult(intent, TencentClient.REQUEST_SHARE);
    }
}
