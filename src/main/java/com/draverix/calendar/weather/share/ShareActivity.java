/*
 * Presents a full-screen panel of share tiles and sends a title, text and image to Weibo, WeChat
 * chat or timeline, QQ or QZone. onCreate reads the launching intent into fields, builds the QQ
 * and WeChat clients and registers ShareReceiver. A tile tap stores shareTarget and checks that
 * the target app is installed, then either broadcasts for an image or passes the known path
 * straight to ShareReceiver. The receiver decodes the image into bitmap and calls shareTo, which
 * dispatches on shareTarget, so shareTarget must be set before the image arrives. QQ and QZone may
 * first run a login whose callbacks resume the share.
 */
package com.draverix.calendar.weather.share;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b6.UiCallback;
import b6.TencentClient;
import b6.CallbackError;

import com.draverix.calendar.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.baidu.mobstat.StatService;

import java.io.ByteArrayOutputStream;

import app.weather.CityDao;
import app.weather.CityInfo;

import org.json.JSONObject;

import util.ImageUtils;
import util.StringUtils;

import u5.QqShareApi;

/**
 * Implements the Weibo response interface so that handleWeiboResponse can deliver share results to
 * onResponse.
 */
public class ShareActivity extends AppCompatActivity implements IWeiboHandler.Response {
    /**
     * Target codes: the tiles store them as view tags and shareTarget holds the chosen one, with
     * -1 meaning no tile has been tapped yet.
     */
    public static final int TARGET_SINA_WEIBO = 0;
    public static final int TARGET_WEIXIN = 1;
    public static final int TARGET_WEIXIN_CIRCLE = 2;
    public static final int TARGET_QQ = 3;
    public static final int TARGET_QZONE = 4;
    /**
     * Intent extra keys read in onCreate, createTextObject and ShareReceiver; IMAGE_KEY is also
     * the extra carried by the image-ready broadcast.
     */
    public static final String IMAGE_KEY = "image";
    public static final String IS_EVENT_KEY = "isEvent";
    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    public static final String WEIBO_CONTENT_KEY = "weibo_content";
    public static final String EVENT_ID_KEY = "eventId";
    public static final String PURPOSE_KEY = "purpose";
    public static final String THUMBNAIL_KEY = "thumbnail";
    public static final String QQ_ONLY_PIC_KEY = "qq_only_share_pic";
    public static final String CITY_ID_KEY = "city_id";
    /**
     * When non-empty, buildTransaction uses this instead of the message-type prefix for WeChat
     * transaction ids.
     */
    public String transactionPrefix;
    public CityInfo cityInfo;
    /**
     * Consulted only when the intent lacks IS_EVENT_KEY; in event mode the Weibo and QQ tiles are
     * hidden.
     */
    public String eventTag = null;
    public boolean isEvent = false;
    /**
     * Local file path of the image to share, filled from the intent or by ShareReceiver; whether
     * it is empty decides if a tap must first broadcast for an image.
     */
    public String imagePath;
    public String title;
    public String content;
    /**
     * Decoded share image used by the WeChat and Weibo paths; ShareReceiver replaces it and
     * onDestroy recycles it.
     */
    public Bitmap bitmap;
    /**
     * Created with the activity so onCreate can register it and onDestroy unregister it;
     * ShareItemClickListener also calls it directly.
     */
    public ShareReceiver imageReceiver = new ShareReceiver();
    /**
     * Reused across touches so no Rect is allocated on each down event.
     */
    public Rect touchBounds = null;
    public int shareTarget = -1;
    /**
     * Shown by ShareItemClickListener while an image is requested, and cancelled by ShareReceiver
     * on any broadcast it receives.
     */
    public Dialog progressDialog;
    /**
     * When true, QZone shares the image alone without a title.
     */
    public boolean qqOnlyPic = false;
    // 微信
    public IWXAPI wxApi;
    // 腾讯
    public TencentClient tencentApi;
    // 新浪微博接口类
    public IWeiboShareAPI weiboApi = null;
    public LinearLayoutManager layoutManager;
    public LinearLayout globalLayout;
    public int requestCode = 0;

    private void setupContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, so this comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Zero animations make the panel appear without a transition; onPause repeats this for
        // leaving.
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        ImageUtils.init();
        setContentView(R.layout.share_layout);

        // A supplied image path lets a tap skip the image broadcast and share at once.
        if (intent.hasExtra(IMAGE_KEY)) {
            imagePath = intent.getStringExtra(IMAGE_KEY);
        }
        if (intent.hasExtra(IS_EVENT_KEY)) {
            isEvent = intent.getBooleanExtra(IS_EVENT_KEY,false);
        } else {
            // Without the extra, event mode falls back to whether eventTag is set.
            isEvent = eventTag != null;
        }
        if (getIntent().hasExtra(QQ_ONLY_PIC_KEY)) {
            qqOnlyPic = getIntent().getBooleanExtra(QQ_ONLY_PIC_KEY, false);
        }
        // content may stay null, in which case shareTo refuses to share and asks the user to check
        // the network.
        title = intent.getStringExtra(TITLE_KEY);
        content = intent.getStringExtra(CONTENT_KEY);
        cityInfo = CityDao.findCity(this, intent.getStringExtra(CITY_ID_KEY));
        // The clients must exist before any tile tap, because the click path calls wxApi and
        // tencentApi without null checks.
        initShareSdk();
        initShareViews();

        // Receives the image-ready action; ShareReceiver turns its image extra into bitmap and
        // starts the share.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draverix.calendar.success.get.share.img");
        // From Android 13 the receiver can be registered as not exported, so only broadcasts from
        // this app or the system reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(imageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(imageReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Recycling frees the pixel memory now instead of waiting for collection; the null check
        // covers the case where no image was ever decoded.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        if (imageReceiver != null) {
            // Matches the registration in onCreate; unregistering a receiver that was never
            // registered throws.
            unregisterReceiver(imageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleWeiboResponse reads the current intent, so the new intent must be stored first;
        // only a Weibo share expects a reply here.
        setIntent(intent);
        if (shareTarget == TARGET_SINA_WEIBO) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
        // Ends the stats page span that onResume starts under the same page name.
        StatService.onPageEnd(this,"分享页面");
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Every result code, including unknown ones, finishes the activity; only the toast
        // differs.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, R.string.errcode_fail, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this,"分享页面");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down touch outside the panel view dismisses the activity, like an outside tap on a
        // dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchBounds == null) {
                touchBounds = new Rect();
            }
            // The visible rectangle is in screen coordinates; the window is full-screen with no
            // title, so the event's window coordinates compare directly against it.
            findViewById(R.id.global).getGlobalVisibleRect(touchBounds);
            if (!touchBounds.contains((int)event.getX(), (int)event.getY())) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns false and shows a toast when the target's app is missing; QQ, QZone and any other
     * code pass unchecked.
     */
    private boolean checkTargetInstalled(int target) {
        switch (target) {
            case TARGET_SINA_WEIBO:
                // The Weibo API is created lazily on first use, registered with the client, and
                // given the current intent in case it already carries a Weibo response.
                if (weiboApi == null) {
                    // 创建微博API接口类对象
                    weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
                    // 注册第三方应用到微博客户端中
                    weiboApi.registerApp();
                    weiboApi.handleWeiboResponse(getIntent(), this);
                }
                if (weiboApi != null && !weiboApi.isWeiboAppInstalled()) {
                    Toast.makeText(this, R.string.not_installed_sina, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case TARGET_WEIXIN:
            case TARGET_WEIXIN_CIRCLE:
                if (!isWxInstalled()) {
                    return false;
                }
                break;
            case TARGET_QQ:
                break;
            case TARGET_QZONE:
                break;
        }
        return true;
    }

    // 分享到所选目标
    private void shareTo(int target) {
        // content comes only from the intent, and without it nothing is sent.
        if (content == null) {
            Toast.makeText(ShareActivity.this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            return;
        }
        switch (target) {
            case TARGET_SINA_WEIBO:
                // Weibo, QQ and QZone go through their click listeners with a null view, so they
                // reuse the same lazy setup and login handling as a direct click.
                weiboShareClick.onClick(null);
                // Each dispatch except QZone logs a stats event with a count of 1.
                StatService.onEvent(this,"ShareActivity","新浪微博分享",1);
                break;
            case TARGET_QQ:
                qqAuthShareClick.onClick(null);
                StatService.onEvent(this,"ShareActivity","QQ分享",1);
                break;
            case TARGET_WEIXIN_CIRCLE:
                shareToWeixin(content, true);
                StatService.onEvent(this,"ShareActivity","朋友圈分享",1);
                break;
            case TARGET_WEIXIN:
                shareToWeixin(content, false);
                StatService.onEvent(this,"ShareActivity","微信好友分享",1);
                break;
            case TARGET_QZONE:
                qzoneAuthShareClick.onClick(null);
                break;
        }
    }

    /**
     * One listener serves all tiles; it reads the target from each tile's tag.
     */
    public View.OnClickListener shareTargetClick = new ShareItemClickListener(this);

    // 微信 =====================
    private boolean isWxInstalled() {
        // Relies on wxApi from initShareSdk, so it is only valid after onCreate.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(ShareActivity.this, R.string.not_installed_wx, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     *
     * @param shareCircle true：朋友圈分享   false：好友界面分享
     */
    private void shareToWeixin(String description, boolean shareCircle) {
        // Without a usable bitmap nothing is sent and no message is shown.
        if (!isWxInstalled() || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        sendWxMessage(description,bitmap,shareCircle);
    }

    // 腾讯QQ ===============================================
    public View.OnClickListener qqAuthShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When not logged in, the share waits for login; the inline listener starts the QQ
            // share once login completes.
            if (!tencentApi.isLoggedIn()) {
                ShareListener expandListener = new ShareListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        triggerQqShare(ShareActivity.this);
                    }
                };
                // Scope list requested at login, passed to the client as one comma-separated
                // string.
                tencentApi.login(ShareActivity.this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", expandListener);
            } else {
                triggerQqShare(ShareActivity.this);
            }
        }
    };

    public View.OnClickListener qzoneAuthShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!tencentApi.isLoggedIn()) {
                // Unlike the QQ path, this uses shareListener, whose AuthCallbackListener picks
                // QZone because shareTarget is not TARGET_QQ.
                tencentApi.login(ShareActivity.this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", shareListener);
            } else {
                triggerQzoneShare(ShareActivity.this);
            }
        }
    };

    public View.OnClickListener weiboShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same lazy creation as in checkTargetInstalled, which has normally already run for
            // this target.
            if (weiboApi == null) {
                weiboApi = WeiboShareSDK.createWeiboAPI(ShareActivity.this, "YOUR_WEIBO_APP_KEY");
                weiboApi.registerApp();
                weiboApi.handleWeiboResponse(getIntent(), ShareActivity.this);
            }
            shareToWeibo();
        }
    };

    private void shareToQzone() {
        Bundle params = new Bundle();
        // Picture-only mode uses a different request type and leaves out the title; both modes
        // send the local image path and the app name.
        if (qqOnlyPic) {
            params.putInt("req_type", 5);
        } else {
            params.putInt("req_type", 1);
            params.putString("title", title);
        }
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", getString(R.string.app_name));
        // A fresh client is created for each share and only its token is handed to QqShareApi;
        // tencentApi is kept for login state.
        TencentClient tencent = TencentClient.create("YOUR_QQ_APP_ID", this);
        QqShareApi mQzoneShare = new QqShareApi(this, tencent.getToken());
        // ShareToastListener reports success or failure and then finishes the activity.
        mQzoneShare.share(this, params, new ShareToastListener(this));
    }

    private void shareToQq() {
        Bundle params = new Bundle();
        // QQ gets the title, summary and image together; the base ShareListener ignores success
        // and finishes only on error or cancel.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("imageLocalUrl", imagePath);
        params.putString("summary", content);
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 1);
        TencentClient tencent = TencentClient.create("YOUR_QQ_APP_ID", this);
        QqShareApi mQQShare = new QqShareApi(this, tencent.getToken());
        mQQShare.share(this, params, new ShareListener());
    }

    private void initShareSdk() {
        // 腾讯QQ分享
        tencentApi = TencentClient.create("YOUR_QQ_APP_ID", this);
        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    private void initShareViews() {
        // globalLayout is the panel whose bounds onTouchEvent also uses.
        globalLayout = (LinearLayout) findViewById(R.id.global);
        LinearLayout sinaWeibo = (LinearLayout) findViewById(R.id.sina_weibo);
        LinearLayout qq = (LinearLayout) findViewById(R.id.qq);
        // Event shares hide Weibo and QQ, and the parent's weight sum is reduced to 0.5 to suit
        // the fewer tiles.
        if (isEvent) {
            LinearLayout parent = (LinearLayout) sinaWeibo.getParent();
            parent.setWeightSum(0.5f);
            sinaWeibo.setVisibility(View.GONE);
            qq.setVisibility(View.GONE);
        }
        LinearLayout weixin = (LinearLayout) findViewById(R.id.weixin);
        LinearLayout weixinCircle = (LinearLayout) findViewById(R.id.weixin_circle);

        // Every tile reuses the child ids img and txt, so each lookup is made on the tile and not
        // on the activity.
        ImageView img = (ImageView) sinaWeibo.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_sina);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView txt = (TextView) sinaWeibo.findViewById(R.id.txt);
        txt.setText(R.string.share_to_sina);
        // The tag carries the target code, which ShareItemClickListener reads back as an Integer.
        sinaWeibo.setTag(TARGET_SINA_WEIBO);
        sinaWeibo.setOnClickListener(shareTargetClick);

        img = (ImageView) qq.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_qq);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        txt = (TextView) qq.findViewById(R.id.txt);
        txt.setText(R.string.share_to_qq);
        qq.setTag(TARGET_QQ);
        qq.setOnClickListener(shareTargetClick);

        img = (ImageView) weixin.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_wx);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        txt = (TextView) weixin.findViewById(R.id.txt);
        txt.setText(R.string.share_to_weixin);
        weixin.setTag(TARGET_WEIXIN);
        weixin.setOnClickListener(shareTargetClick);

        img = (ImageView) weixinCircle.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_wx_circle);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        txt = (TextView) weixinCircle.findViewById(R.id.txt);
        txt.setText(R.string.share_to_circle);
        weixinCircle.setTag(TARGET_WEIXIN_CIRCLE);
        weixinCircle.setOnClickListener(shareTargetClick);
    }

    /**
     * 授权回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login returns through this activity result; the client routes it to shareListener,
        // which resumes the pending share.
        TencentClient.handleActivityResult(requestCode, resultCode, data, shareListener);
    }

    /**
     * Kept as a field so that the QZone login and onActivityResult hand the same callback to the
     * client.
     */
    public ShareListener shareListener = new AuthCallbackListener(this);

    /**
     * Base callback for the Tencent client. onComplete casts the response to JSONObject, so any
     * other type throws ClassCastException, and passes it to onResult, which does nothing unless
     * overridden. Error and cancel finish the activity.
     */
    public class ShareListener implements UiCallback {

        @Override
        public void onComplete(Object response) {
            onResult((JSONObject)response);
        }

        public void onResult(JSONObject response) {

        }

        @Override
        public void onError(CallbackError e) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

    }

    private void shareToWeibo() {
        // Checked again here because a direct click or triggerWeiboShare can reach this method
        // without the install check.
        if (!weiboApi.isWeiboAppInstalled()) {
            Toast.makeText(this, R.string.not_installed_sina, Toast.LENGTH_SHORT).show();
            return;
        }

        if (weiboApi.isWeiboAppSupportAPI()) {
            int supportApi = weiboApi.getWeiboAppSupportAPI();
            // Clients reporting API level 10351 or above take the multi-message path with text and
            // image; for example, 10350 falls back to an image-only single message.
            if (supportApi >= 10351) {
                shareWeiboMulti();
            } else {
                shareWeiboSingle();
            }
        } else {
            // The client is installed but reports no SDK support, so nothing is sent.
            Toast.makeText(this, R.string.installed_no_support_sdk, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        // The Weibo-specific extra overrides the title, and the text may still end up null.
        String weiboContent = getIntent().getStringExtra(ShareActivity.WEIBO_CONTENT_KEY);
        if (weiboContent == null) {
            weiboContent = title;
        }
        textObject.text = weiboContent;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void shareWeiboMulti() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text is attached only when non-empty; createTextObject is called twice, and both calls
        // read the same intent and title.
        if (!StringUtils.isEmpty(createTextObject().text)) {
            weiboMessage.textObject = createTextObject();
        }
        weiboMessage.imageObject = createImageObject();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(this, request);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void shareWeiboSingle() {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // The single-message form carries only the image, so any text is dropped.
        weiboMessage.mediaObject = createImageObject();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(this, request);
    }

    /**
     * 获取图片消息图片真实链接
     */
    public class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The dialog is closed on every received intent, before the action is checked, so even
            // an unexpected action clears the spinner.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // The direct call from ShareItemClickListener passes this same action, so both routes
            // use the path below.
            if (action == null
                    || !action.equals("com.draverix.calendar.success.get.share.img")) {
                return;
            }
            setImagePath(ShareActivity.this, intent.getStringExtra(IMAGE_KEY));
            // An empty path ends here with the dialog closed and nothing shared.
            if (!StringUtils.isEmpty(getImagePath(ShareActivity.this))) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension, so a 2000x1000 image decodes as
                // 1000x500 and uses a quarter of the memory.
                option.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(getImagePath(ShareActivity.this),option);
                // 很不幸所分享的图片打不开
                if (getBitmap(ShareActivity.this) == null) {
                    // If the file cannot be decoded, the app logo is used instead, then replaced
                    // by the version ImageUtils prepares for sharing.
                    setBitmap(ShareActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.main_logo));
                    setBitmap(ShareActivity.this, ImageUtils.prepareShareBitmap(ShareActivity.this, getBitmap(ShareActivity.this)));
                }
                // shareTarget was set by the tap that led here.
                shareTo(shareTarget);
            }
        }

    }

    /**
     * 发送微信消息
     */
    private void sendWxMessage(String description, Bitmap img, boolean timeline) {
        WXMediaMessage msg = new WXMediaMessage();
        // Both scenes send the same title and description; only req.scene below differs.
        if (timeline) {
            msg.title = title;
            msg.description = description;
        } else {
            msg.title = title;
            msg.description = description;
        }
        String transaction = null;
        // With an image, the message is an image object with a JPEG thumbnail; otherwise it is
        // plain text.
        if (img != null) {
            WXImageObject imgObj = new WXImageObject(img);
            msg.mediaObject = imgObj;
            msg.thumbData = compressThumbnail(img);
            transaction = buildTransaction("img");
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = description;
            msg.mediaObject = textObj;
            transaction = buildTransaction("text");
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // Timeline posts to the friends circle; otherwise the message goes to a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private byte[] compressThumbnail(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();
        int thumbSize = 150;
        // Width is fixed at 150 and height keeps the aspect ratio, so 600x400 becomes 150x100,
        // with integer division rounding down.
        Bitmap mDest = Bitmap.createScaledBitmap(img,thumbSize,thumbSize * height / width,true);

        ByteArrayOutputStream os;
        byte[] result = null;

        // Recompresses at quality 90, 80 and so on down to 10 until the JPEG is under 32000 bytes;
        // that is at most nine tries, and the last result is returned even if it is still larger.
        int quality = 90;
        do {
            os = new ByteArrayOutputStream();
            mDest.compress(Bitmap.CompressFormat.JPEG, quality, os);
            result = os.toByteArray();
            quality -= 10;
            try {
                os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } while (result.length >= 32 * 1000 && quality > 0);
        // Only the scaled copy is recycled; the caller's bitmap stays in use for the message.
        mDest.recycle();

        return result;
    }

    private String buildTransaction(String type) {
        // Transaction ids join a prefix to the current milliseconds, so type "img" gives "img"
        // followed by the millis; a non-empty transactionPrefix replaces the type.
        if (!StringUtils.isEmpty(transactionPrefix)) {
            return transactionPrefix + System.currentTimeMillis();
        } else {
            return (type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis()));
        }
    }

    /**
     * Static accessors let the listener classes and the receiver reach private members; the
     * setters return the value they assign.
     */
    public static String setImagePath(ShareActivity shareActivity, String imagePath) {
        return shareActivity.imagePath = imagePath;
    }

    public static String getImagePath(ShareActivity shareActivity) {
        return shareActivity.imagePath;
    }

    public static Bitmap setBitmap(ShareActivity shareActivity, Bitmap bitmap) {
        return shareActivity.bitmap = bitmap;
    }

    public static Bitmap getBitmap(ShareActivity shareActivity) {
        return shareActivity.bitmap;
    }

    public static void triggerQqShare(ShareActivity shareActivity) {
        shareActivity.shareToQq();
    }

    public static void triggerQzoneShare(ShareActivity shareActivity) {
        shareActivity.shareToQzone();
    }

    /**
     * ShareItemClickListener uses this to run the install check, which may show a toast.
     */
    public static boolean isTargetReady(ShareActivity shareActivity, int shareTarget) {
        return shareActivity.checkTargetInstalled(shareTarget);
    }

    public static TencentClient getTencentApi(ShareActivity shareActivity) {
        return shareActivity.tencentApi;
    }

    public static void shareTo(ShareActivity shareActivity, int shareTarget) {
        shareActivity.shareTo(shareTarget);
    }

    public static IWeiboShareAPI getWeiboApi(ShareActivity shareActivity) {
        return shareActivity.weiboApi;
    }

    public static IWeiboShareAPI setWeiboApi(ShareActivity shareActivity, IWeiboShareAPI api) {
        return shareActivity.weiboApi = api;
    }

    public static void triggerWeiboShare(ShareActivity shareActivity) {
        shareActivity.shareToWeibo();
    }
}
