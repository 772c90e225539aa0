/*
 * STAND-IN for the QQ open SDK's entry class (obfuscated here as b6.TencentClient; the SDK is not served by
 * any registry). Only the members the share panel calls. Login goes to the QQ client through an intent
 * when it is installed, else it reports "not installed" to the callback; the client's answer, handed in
 * through handleActivityResult, is what reaches the callback (a login result carrying access_token opens
 * the session). Nothing succeeds on its own.
 */
package b6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TencentClient {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.open.agent.AgentActivity";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    public static final String EXTRA_RESPONSE = "key_response";
    public static final int ERROR_NOT_INSTALLED = -6;

    /** Access tokens of the sessions opened in this process, by app id. */
    private static final Map<String, String> TOKENS = new HashMap<>();
    /** App id of the login waiting for its answer, by request code. */
    private static final Map<Integer, String> PENDING_APP = new HashMap<>();

    private final String appId;

    private TencentClient(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored in this stub, unlike the SDK's factory, which keeps it for the
     * instance it creates.
     */
    public static TencentClient create(String appId, Context context) {
        return new TencentClient(appId);
    }

    public static boolean isQqInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isLoggedIn() {
        synchronized (TOKENS) {
            return TOKENS.get(appId) != null;
        }
    }

    /** The access token of this app's session, or null without one. */
    public String getToken() {
        synchronized (TOKENS) {
            return TOKENS.get(appId);
        }
    }

    public int login(Activity activity, String scope, UiCallback callback) {
        // Without the QQ client this stub fails at once with the not-installed error, whereas the
        // SDK can fall back to a web login page.
        if (!isQqInstalled(activity)) {
            callback.onError(new CallbackError(ERROR_NOT_INSTALLED, "QQ未安装", null));
            return ERROR_NOT_INSTALLED;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        intent.putExtra("pf", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        PENDING_APP.put(REQUEST_LOGIN, appId);
        return 0;
    }


    /**
     * Hands the QQ client's answer to the callback: RESULT_OK with a JSON response completes (a login
     * response with access_token opens the session), a JSON response with "ret" other than 0 is an
     * error, RESULT_CANCELED cancels. Other request codes are not the SDK's and are ignored.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, UiCallback callback) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) {
            return false;
        }
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            callback.onCancel();
            return true;
        }
        String text = data.getStringExtra(EXTRA_RESPONSE);
        try {
            JSONObject response = new JSONObject(text == null ? "" : text);
            int ret = response.optInt("ret", 0);
            if (ret != 0) {
                callback.onError(new CallbackError(ret, response.optString("msg"), text));
                return true;
            }
            String token = response.optString("access_token", null);
            String appId = PENDING_APP.remove(requestCode);
            if (requestCode == REQUEST_LOGIN && token != null && appId != null) {
                synchronized (TOKENS) {
                    TOKENS.put(appId, token);
                }
            }
            callback.onComplete(response);
        } catch (JSONException e) {
            callback.onError(new CallbackError(-4, "返回数据无法解析", text));
        }
        return true;
    }
}
